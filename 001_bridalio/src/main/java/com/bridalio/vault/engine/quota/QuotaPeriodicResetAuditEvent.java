package com.bridalio.vault.engine.quota;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * Represents an event, where a unit amount period was reset for a particular quota
 */
@Entity
class QuotaPeriodicResetAuditEvent extends QuotaAuditEvent {

    @Column(name = "COUNTER_GUID")
    private String counterGuid;

    static QuotaPeriodicResetAuditEvent of(String counterGuid) {
        QuotaPeriodicResetAuditEvent event = new QuotaPeriodicResetAuditEvent();
        event.counterGuid = counterGuid;
        return event;
    }

    String getCounterGuid() {
        return counterGuid;
    }
}
