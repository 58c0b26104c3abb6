/*
 * Records, as a QuotaAuditEvent subclass, that a quota subject's remaining amount went up. It
 * stores the request id, the quota guid, the amount, the subject, the acting user id and a
 * description. The package-private factory of copies the subject's guid and creation date into
 * their own columns, because the quotaSubject association maps those columns read-only. Only the
 * amount and the description are readable back, and only from this package.
 */
package com.bridalio.vault.engine.quota;

import com.bridalio.quota.quotasubject.QuotaSubject;

import java.math.BigInteger;
import java.time.ZonedDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToOne;

import org.hibernate.annotations.Type;

/**
 * Represents an operation when the remaining amount of a quota has been increased for a quota subject.
 */
@Entity
class IncreaseRemainingQuotaAuditEvent extends QuotaAuditEvent {

    @Column(name = "REQUEST_ID")
    private String requestId;

    @Column(name = "QUOTA_GUID")
    private String quotaGuid;

    /**
     * BigInteger holds a whole number of any size, so a large increase cannot overflow, although
     * fractions cannot be recorded.
     */
    @Column(name = "AMOUNT")
    private BigInteger amount;

    /**
     * The join columns are marked not insertable and not updatable, so this association only reads
     * the subject. Its key is written through quotaSubjectGuid and quotaSubjectCreationDate.
     */
    @OneToOne
    @JoinColumns({
            @JoinColumn(name = "QUOTA_SUBJECT_GUID", referencedColumnName = "GUID", insertable = false, updatable = false),
            @JoinColumn(name = "QUOTA_SUBJECT_CREATION_DATE", referencedColumnName = "CREATION_DATE", insertable = false, updatable = false)})
    private QuotaSubject quotaSubject;

    /**
     * nullable false gives a NOT NULL column in generated schemas.
     */
    @Column(name = "QUOTA_SUBJECT_GUID", nullable = false)
    private String quotaSubjectGuid;

    /**
     * Uses Jadira's threeten mapping for ZonedDateTime; it must hold the same value as the
     * subject's CREATION_DATE for the join to match.
     */
    @Column(name = "QUOTA_SUBJECT_CREATION_DATE", nullable = false)
    @Type(type = "org.jadira.usertype.dateandtime.threeten.PersistentZonedDateTime")
    private ZonedDateTime quotaSubjectCreationDate;

    @Column(name = "USER_ID")
    private String userId;

    @Column(name = "DESCRIPTION")
    private String description;

    /**
     * Reads the subject's guid and creation date, so a null quotaSubject throws
     * NullPointerException. The quota guid is stored separately and is not checked against the
     * subject.
     */
    static IncreaseRemainingQuotaAuditEvent of(String requestId, String quotaGuid, BigInteger amount, QuotaSubject quotaSubject, String userId, String description) {
        IncreaseRemainingQuotaAuditEvent event = new IncreaseRemainingQuotaAuditEvent();
        event.requestId = requestId;
        event.quotaGuid = quotaGuid;
        event.amount = amount;
        event.quotaSubject = quotaSubject;
        event.quotaSubjectGuid = quotaSubject.getGuid();
        event.quotaSubjectCreationDate = quotaSubject.getCreationDate();
        event.userId = userId;
        event.description = description;
        return event;
    }

    BigInteger getAmount() {
        return amount;
    }

    String getDescription() {
        return description;
    }
}
