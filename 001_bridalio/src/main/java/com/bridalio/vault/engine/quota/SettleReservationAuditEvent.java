/*
 * Records in the audit trail that a reservation was settled, adding to QuotaAuditEvent the user,
 * the reservation ID, a description, the quota subject and a payload of per-selector results. The
 * subject is linked as in the reservation entity: a read-only two-column join plus key fields that
 * are written separately.
 */
package com.bridalio.vault.engine.quota;

import com.bridalio.quota.quotasubject.QuotaSubject;

import java.time.ZonedDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToOne;

import org.hibernate.annotations.Type;

/**
 * Represents an operation when a particular reservation has been settled.
 */
@Entity
class SettleReservationAuditEvent extends QuotaAuditEvent {

    @Column(name = "USER_ID")
    private String userId;

    @Column(name = "RESERVATION_ID")
    private String reservationId;

    /**
     * The named Hibernate user type maps the QuotaOperationAuditPayload to and from the PAYLOAD
     * column.
     */
    @Type(type = "com.bridalio.vault.engine.quota.QuotaOperationPayloadUserType")
    @Column(name = "PAYLOAD")
    private QuotaOperationAuditPayload payload;

    @Column(name = "DESCRIPTION")
    private String description;

    /**
     * insertable and updatable are false, so only quotaSubjectGuid and quotaSubjectCreationDate
     * write the key.
     */
    @OneToOne
    @JoinColumns({
            @JoinColumn(name = "QUOTA_SUBJECT_GUID", referencedColumnName = "GUID", insertable = false, updatable = false),
            @JoinColumn(name = "QUOTA_SUBJECT_CREATION_DATE", referencedColumnName = "CREATION_DATE", insertable = false, updatable = false)})
    private QuotaSubject quotaSubject;

    @Column(name = "QUOTA_SUBJECT_GUID", nullable = false)
    private String quotaSubjectGuid;

    @Column(name = "QUOTA_SUBJECT_CREATION_DATE", nullable = false)
    @Type(type = "org.jadira.usertype.dateandtime.threeten.PersistentZonedDateTime")
    private ZonedDateTime quotaSubjectCreationDate;

    /**
     * quotaSubject must be non-null, because its GUID and creation date fill the key columns; the
     * payload is kept by reference.
     */
    static SettleReservationAuditEvent of(QuotaSubject quotaSubject, String userId, String reservationId, QuotaOperationAuditPayload auditPayload, String description) {
        SettleReservationAuditEvent event = new SettleReservationAuditEvent();
        event.quotaSubject = quotaSubject;
        event.quotaSubjectGuid = quotaSubject.getGuid();
        event.quotaSubjectCreationDate = quotaSubject.getCreationDate();
        event.reservationId = reservationId;
        event.payload = auditPayload;
        event.description = description;
        event.userId = userId;
        return event;
    }

    String getReservationId() {
        return reservationId;
    }

    String getDescription() {
        return description;
    }

    QuotaOperationAuditPayload getPayload() {
        return payload;
    }

    /**
     * Compares only description, payload and reservationId, so userId and the subject fields play
     * no part. reservationId is dereferenced directly and must be set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SettleReservationAuditEvent that = (SettleReservationAuditEvent) o;

        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        if (payload != null ? !payload.equals(that.payload) : that.payload != null) return false;
        return reservationId.equals(that.reservationId);
    }

    /**
     * Hashes the same three fields as equals, so equal events hash alike: reservationId seeds the
     * value, and each later field folds in as 31 times the running result plus its hash, or 0 for
     * null.
     */
    @Override
    public int hashCode() {
        int result = reservationId.hashCode();
        result = 31 * result + (payload != null ? payload.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }
}
