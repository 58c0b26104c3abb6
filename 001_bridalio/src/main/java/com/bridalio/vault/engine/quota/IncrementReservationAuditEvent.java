/*
 * Records, as a QuotaAuditEvent subclass, that a request incremented a reservation. It stores the
 * reservation and request ids, an audit payload, the quota subject, the acting user id and a
 * description. The package-private factory of copies the subject's guid and creation date into
 * their own columns, because the quotaSubject association maps those columns read-only. Within
 * this package the payload and the description can be read back.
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
 * Represents an operation when a particular reservation has been incremented by a request.
 */
@Entity
class IncrementReservationAuditEvent extends QuotaAuditEvent {

    @Column(name = "RESERVATION_ID")
    private String reservationId;

    @Column(name = "REQUEST_ID")
    private String requestId;

    /**
     * Converted to and from the column by QuotaOperationPayloadUserType.
     */
    @Column(name = "PAYLOAD")
    @Type(type = "com.bridalio.vault.engine.quota.QuotaOperationPayloadUserType")
    private QuotaOperationAuditPayload payload;

    /**
     * With insertable and updatable false on both join columns, Hibernate only reads the subject
     * here. The stored key comes from the two plain fields that follow, which of fills from the
     * same subject so they cannot disagree at creation.
     */
    @OneToOne
    @JoinColumns({
            @JoinColumn(name = "QUOTA_SUBJECT_GUID", referencedColumnName = "GUID", insertable = false, updatable = false),
            @JoinColumn(name = "QUOTA_SUBJECT_CREATION_DATE", referencedColumnName = "CREATION_DATE", insertable = false, updatable = false)})
    private QuotaSubject quotaSubject;

    /**
     * nullable false makes generated schemas declare this NOT NULL.
     */
    @Column(name = "QUOTA_SUBJECT_GUID", nullable = false)
    private String quotaSubjectGuid;

    /**
     * Jadira's threeten type maps ZonedDateTime. It must match the subject's CREATION_DATE, since
     * the join uses both columns.
     */
    @Column(name = "QUOTA_SUBJECT_CREATION_DATE", nullable = false)
    @Type(type = "org.jadira.usertype.dateandtime.threeten.PersistentZonedDateTime")
    private ZonedDateTime quotaSubjectCreationDate;

    @Column(name = "USER_ID")
    private String userId;

    @Column(name = "DESCRIPTION")
    private String description;

    /**
     * Needs a non-null quotaSubject, because its guid and creation date are read; a null throws
     * NullPointerException. The payload is stored as given, null included.
     */
    static IncrementReservationAuditEvent of(String reservationId, String requestId, QuotaOperationAuditPayload payload, QuotaSubject quotaSubject, String userId, String description) {
        IncrementReservationAuditEvent event = new IncrementReservationAuditEvent();
        event.reservationId = reservationId;
        event.requestId = requestId;
        event.payload = payload;
        event.quotaSubject = quotaSubject;
        event.quotaSubjectGuid = quotaSubject.getGuid();
        event.quotaSubjectCreationDate = quotaSubject.getCreationDate();
        event.userId = userId;
        event.description = description;
        return event;
    }

    QuotaOperationAuditPayload getPayload() {
        return payload;
    }

    String getDescription() {
        return description;
    }
}
