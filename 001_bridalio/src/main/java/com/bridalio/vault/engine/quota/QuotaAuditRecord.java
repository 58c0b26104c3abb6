/*
 * Read-only holder pairing a Joda DateTime with a list of SelectorWithValue entries; both are
 * stored exactly as passed.
 */
package com.bridalio.vault.engine.quota;

import java.util.List;

import org.joda.time.DateTime;

public class QuotaAuditRecord {
	private DateTime date;
	private List<SelectorWithValue> selectors;
	
	public QuotaAuditRecord(DateTime date, List<SelectorWithValue> selectors) {
		super();
		this.date = date;
		this.selectors = selectors;
	}

	public DateTime getDate() {
		return date;
	}

	public List<SelectorWithValue> getSelectors() {
		return selectors;
	}

}
