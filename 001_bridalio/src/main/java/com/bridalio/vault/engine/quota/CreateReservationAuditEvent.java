/*
 * Persisted audit entry recording that a reservation was created for a quota subject under a given
 * request. It shares the QUOTA_AUDIT_EVENT table of QuotaAuditEvent. It is built through of(),
 * which fills both the read-only subject relation and the two plain columns that actually store
 * the subject key. QuotaEngineDao looks it up by reservationId and requestId.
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

@Entity
class CreateReservationAuditEvent extends QuotaAuditEvent {

    @Column(name = "RESERVATION_ID")
    private String reservationId;

    @Column(name = "REQUEST_ID")
    private String requestId;


    /**
     * Both join columns are neither insertable nor updatable, so this relation only reads the
     * subject. The row gets its subject key from quotaSubjectGuid and quotaSubjectCreationDate
     * instead.
     */
    @OneToOne
    @JoinColumns({
            @JoinColumn(insertable = false, updatable = false, name = "QUOTA_SUBJECT_GUID", referencedColumnName = "GUID"),
            @JoinColumn(insertable = false, updatable = false, name = "QUOTA_SUBJECT_CREATION_DATE", referencedColumnName = "CREATION_DATE")
    })
    private QuotaSubject quotaSubject;

    @Column(name = "QUOTA_SUBJECT_GUID", nullable = false)
    private String quotaSubjectGuid;

    @Column(name = "QUOTA_SUBJECT_CREATION_DATE", nullable = false)
    @Type(type = "org.jadira.usertype.dateandtime.threeten.PersistentZonedDateTime")
    private ZonedDateTime quotaSubjectCreationDate;

    @Column(name = "USER_ID")
    private String userId;

    @Column(name = "DESCRIPTION")
    private String description;

    @Column(name = "PAYLOAD")
    @Type(type = "com.bridalio.vault.engine.quota.QuotaOperationPayloadUserType")
    private QuotaOperationAuditPayload payload;

    /**
     * quotaSubject must be non-null because its guid and creation date are read here. Copying both
     * into the plain columns is what writes the subject reference to the database.
     */
    static CreateReservationAuditEvent of(String reservationId, String requestId, QuotaSubject quotaSubject, String userId, QuotaOperationAuditPayload payload, String description) {
        CreateReservationAuditEvent event = new CreateReservationAuditEvent();
        event.reservationId = reservationId;
        event.requestId = requestId;
        event.quotaSubject = quotaSubject;
        event.quotaSubjectGuid = quotaSubject.getGuid();
        event.quotaSubjectCreationDate = quotaSubject.getCreationDate();
        event.userId = userId;
        event.description = description;
        event.payload = payload;
        return event;
    }

    String getReservationId() {
        return reservationId;
    }

    String getRequestId() {
        return requestId;
    }

    String getDescription() {
        return description;
    }

    QuotaSubject getQuotaSubject() {
        return quotaSubject;
    }

    QuotaOperationAuditPayload getPayload() {
        return payload;
    }

    /**
     * Equality uses reservationId, quotaSubject, description and payload, and ignores id, date,
     * requestId and userId. reservationId and quotaSubject are dereferenced directly, so both must
     * be set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CreateReservationAuditEvent that = (CreateReservationAuditEvent) o;

        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        if (payload != null ? !payload.equals(that.payload) : that.payload != null) return false;
        if (!quotaSubject.equals(that.quotaSubject)) return false;
        if (!reservationId.equals(that.reservationId)) return false;

        return true;
    }

    /**
     * Combines the same four fields as equals with the usual 31 multiplier and treats a null
     * description or payload as 0, so equal events hash alike.
     */
    @Override
    public int hashCode() {
        int result = reservationId.hashCode();
        result = 31 * result + quotaSubject.hashCode();
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (payload != null ? payload.hashCode() : 0);
        return result;
    }
}
