/*
 * Records the cancellation of a money reservation as a TransactionEvent subclass under
 * RESERVATION_CANCELLATION. The factory takes the customer, merchant account, transaction id and
 * reservation id from the MoneyReservationEvent being cancelled, so the cancellation matches its
 * reservation on those values. It also keeps a link to that reservation and records who requested
 * the cancellation.
 */
package com.bridalio.vault.domain.audit;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

import org.joda.time.DateTime;

@Entity
@DiscriminatorValue("RESERVATION_CANCELLATION")
public class ReservationCancellationEvent extends TransactionEvent {

    @Column(name = "RESERVATION_ID")
    private String reservationId;
    /**
     * Loaded lazily, so getReservationEvent may query the database on first use and then needs an
     * open persistence context.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "AUDIT_EVENT_ID")
    private MoneyReservationEvent reservationEvent;
    /**
     * Stored by enum constant name, so renaming a ReservationCancellationRequester constant breaks
     * reading older rows.
     */
    @Column(name = "EVENT_REQUESTER")
    @Enumerated(EnumType.STRING)
    private ReservationCancellationRequester requester;

    /**
     * The reservation event is dereferenced at once, so passing null throws NullPointerException.
     */
    public static ReservationCancellationEvent of(MoneyReservationEvent reservationEvent, DateTime date,
                                                  String description, ReservationCancellationRequester requester) {
        ReservationCancellationEvent event = new ReservationCancellationEvent();
        event.setCustomer(reservationEvent.getCustomer());
        event.setMerchantAccount(reservationEvent.getMerchantAccount());
        event.setDate(date);
        event.setDescription(description);
        event.setTransactionId(reservationEvent.getTransactionId());
        event.setReservationId(reservationEvent.getReservationId());
        event.setRequester(requester);
        event.setReservationEvent(reservationEvent);
        return event;
    }

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public ReservationCancellationRequester getRequester() {
        return requester;
    }

    public void setRequester(ReservationCancellationRequester requester) {
        this.requester = requester;
    }

    public MoneyReservationEvent getReservationEvent() {
        return reservationEvent;
    }

    public void setReservationEvent(MoneyReservationEvent reservationEvent) {
        this.reservationEvent = reservationEvent;
    }
}
