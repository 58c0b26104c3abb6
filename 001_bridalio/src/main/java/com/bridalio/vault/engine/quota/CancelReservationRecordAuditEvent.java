/*
 * Records, as a QuotaAuditEvent subclass, the cancellation of one request within a reservation. It
 * stores reservation and request ids, an audit payload, the quota subject, the acting user id and
 * a description. The package-private factory of copies the subject's guid and creation date into
 * their own columns, because the quotaSubject association maps those columns read-only. Only code
 * in this package can create the event, and only the description is readable back.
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
 * Represents an operation when one request of a reservation has been cancelled.
 */
@Entity
class CancelReservationRecordAuditEvent extends QuotaAuditEvent {

    @Column(name = "RESERVATION_ID")
    private String reservationId;

    @Column(name = "REQUEST_ID")
    private String requestId;

    /**
     * Written and read through QuotaOperationPayloadUserType, which turns the payload object into
     * the column value and back.
     */
    @Column(name = "PAYLOAD")
    @Type(type = "com.bridalio.vault.engine.quota.QuotaOperationPayloadUserType")
    private QuotaOperationAuditPayload payload;

    /**
     * Hibernate uses this association only to read the subject, because the join columns are not
     * insertable or updatable. The key values reach the database through the two plain fields
     * below.
     */
    @OneToOne
    @JoinColumns({
            @JoinColumn(name = "QUOTA_SUBJECT_GUID", referencedColumnName = "GUID", insertable = false, updatable = false),
            @JoinColumn(name = "QUOTA_SUBJECT_CREATION_DATE", referencedColumnName = "CREATION_DATE", insertable = false, updatable = false)})
    private QuotaSubject quotaSubject;

    /**
     * nullable false makes generated schemas declare the column NOT NULL, so an event always names
     * its subject.
     */
    @Column(name = "QUOTA_SUBJECT_GUID", nullable = false)
    private String quotaSubjectGuid;

    /**
     * Jadira's threeten type is needed to map a ZonedDateTime; it must equal the subject's
     * CREATION_DATE for the join to find it.
     */
    @Column(name = "QUOTA_SUBJECT_CREATION_DATE", nullable = false)
    @Type(type = "org.jadira.usertype.dateandtime.threeten.PersistentZonedDateTime")
    private ZonedDateTime quotaSubjectCreationDate;

    @Column(name = "USER_ID")
    private String userId;

    @Column(name = "DESCRIPTION")
    private String description;

    /**
     * quotaSubject must not be null, since its guid and creation date are read here and a null
     * would throw NullPointerException. The other arguments are stored as given.
     */
    static CancelReservationRecordAuditEvent of(String reservationId, String requestId, QuotaOperationAuditPayload payload, QuotaSubject quotaSubject, String userId, String description) {
        CancelReservationRecordAuditEvent event = new CancelReservationRecordAuditEvent();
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

    String getDescription() {
        return description;
    }
}
