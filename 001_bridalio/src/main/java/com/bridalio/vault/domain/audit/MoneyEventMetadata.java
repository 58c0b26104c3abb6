/*
 * Key-value entry attached to a money audit event and stored under the MONEY_EVENT_METADATA
 * discriminator; many entries can reference one event through the MONEY_AUDIT_EVENT_ID column.
 */
package com.bridalio.vault.domain.audit;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Additional metadata to money audit events.
* */
@Entity
@DiscriminatorValue("MONEY_EVENT_METADATA")
public class MoneyEventMetadata extends EventMetadata {

	@ManyToOne
	@JoinColumn(name = "MONEY_AUDIT_EVENT_ID")
    private AuditEvent moneyAuditEvent;

	/**
	 * setKey and setValue come from EventMetadata; the accessors here read and write the
	 * moneyAuditEvent field despite their shorter names.
	 */
	public static MoneyEventMetadata of(AuditEvent auditEvent, String key, String value) {
		MoneyEventMetadata eventMetadata = new MoneyEventMetadata();
		eventMetadata.setAuditEvent(auditEvent);
		eventMetadata.setKey(key);
		eventMetadata.setValue(value);
		return eventMetadata;
	}

	public AuditEvent getAuditEvent() {
		return moneyAuditEvent;
	}

	public void setAuditEvent(AuditEvent auditEvent) {
		this.moneyAuditEvent = auditEvent;
	}
}
