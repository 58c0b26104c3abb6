/*
 * Persists a reservation made against a quota subject, keyed by a reservation ID string. The
 * subject is joined on two columns, its GUID and creation date, and the factory fills both the
 * association and the plain key columns with the same values. The package-private getters expose
 * the fields to the rest of the package.
 */
package com.bridalio.vault.engine.quota;

import com.bridalio.quota.quotasubject.QuotaSubject;

import java.time.ZonedDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * Represents a quota reservation. The reservation has an ID and a foreign key to the QuotaSubject.
 * Additionally, the user who made the reservation and a description can be recorded here.
 */
@Entity
@Table(name = "QUOTA_RESERVATION")
class QuotaReservation {

    @Id
    @Column(name = "RESERVATION_ID", nullable = false)
    private String reservationId;

    /**
     * Both join columns are marked not insertable and not updatable, so this association is
     * read-only; the two plain fields below are what store the foreign key.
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

    @Column(name = "USER_ID")
    private String userId;

    @Column(name = "DESCRIPTION")
    private String description;

    @Column(name = "CREATION_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.threeten.PersistentZonedDateTime")
    private ZonedDateTime creationDate;

    /**
     * Expects a non-null quotaSubject, since its GUID and creation date are read here. Both key
     * fields must be copied, because the association alone writes nothing. creationDate comes from
     * the clock at call time, in the default time zone.
     */
    static QuotaReservation of(String reservationId, QuotaSubject quotaSubject, String userId, String description) {
        QuotaReservation reservation = new QuotaReservation();
        reservation.reservationId = reservationId;
        reservation.quotaSubject = quotaSubject;
        reservation.quotaSubjectGuid = quotaSubject.getGuid();
        reservation.quotaSubjectCreationDate = quotaSubject.getCreationDate();
        reservation.description = description;
        reservation.creationDate = ZonedDateTime.now();
        reservation.userId = userId;
        return reservation;
    }

    String getReservationId() {
        return reservationId;
    }

    QuotaSubject getQuotaSubject() {
        return quotaSubject;
    }

    String getUserId() {
        return userId;
    }

    String getDescription() {
        return description;
    }
}
