package com.bridalio.vault.web.util;

import java.util.Collections;
import java.util.List;

/**
 * A CSV file sent as a download: its file name and its rows.
 */
public class CsvResponse {

	private final String filename;
	private List<Object[]> rows = Collections.emptyList();

	public CsvResponse(String filename) {
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	public List<Object[]> getRows() {
		return rows;
	}

	protected void setRows(List<Object[]> rows) {
		this.rows = rows;
	}
}
