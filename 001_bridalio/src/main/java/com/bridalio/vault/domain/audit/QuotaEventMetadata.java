/*
 * Attaches one key and value pair to a QuotaAuditEvent as an EventMetadata row tagged
 * QUOTA_EVENT_METADATA. The many-to-one join on QUOTA_AUDIT_EVENT_ID lets a single audit event own
 * many such rows.
 */
package com.bridalio.vault.domain.audit;

import com.bridalio.vault.engine.quota.QuotaAuditEvent;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
@DiscriminatorValue(value = "QUOTA_EVENT_METADATA")
public class QuotaEventMetadata extends EventMetadata {

    @ManyToOne
    @JoinColumn(name = "QUOTA_AUDIT_EVENT_ID")
    private QuotaAuditEvent quotaAuditEvent;

    /**
     * Key and value are set through inherited setters and are not checked for null or duplicates.
     */
    public static QuotaEventMetadata of(QuotaAuditEvent auditEvent, String key, String value) {
        QuotaEventMetadata eventMetadata = new QuotaEventMetadata();
        eventMetadata.setQuotaAuditEvent(auditEvent);
        eventMetadata.setKey(key);
        eventMetadata.setValue(value);
        return eventMetadata;
    }

    public QuotaAuditEvent getQuotaAuditEvent() {
        return quotaAuditEvent;
    }

    public void setQuotaAuditEvent(QuotaAuditEvent quotaAuditEvent) {
        this.quotaAuditEvent = quotaAuditEvent;
    }
}
