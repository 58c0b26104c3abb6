/*
 * Holds one amount reserved inside an open transaction, split into a virtual part and a personal
 * part, each stored in its own column. The factory creates a reservation and links it to its
 * transaction in both directions, so the in-memory list matches the foreign key that is saved.
 * Totals on OpenTransaction rely on each part being non-null.
 */
package com.bridalio.vault.domain;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;

@Entity
public class Reservation {

    @Id
    @GeneratedValue(generator = "RESERVATION_SEQUENCE")
    @SequenceGenerator(name = "RESERVATION_SEQUENCE", sequenceName = "RESERVATION_SEQUENCE")
    private Long id;

    /**
     * Holds the caller-supplied id that OpenTransaction.getReservationByProvidedId matches
     * against.
     */
    @Column(name = "PROVIDED_ID")
    private String providedId;

    @Column(name = "VIRTUAL_AMOUNT")
    private BigDecimal virtualAmount;

    @Column(name = "PERSONAL_AMOUNT")
    private BigDecimal personalAmount;

    /**
     * This side owns the OPEN_TRANSACTION_ID foreign key; it is the side that decides the saved
     * link.
     */
    @ManyToOne
    @JoinColumn(name = "OPEN_TRANSACTION_ID")
    private OpenTransaction openTransaction;

    /**
     * Sets the back-reference and appends to the transaction's list in one step. Calling this
     * twice for the same arguments adds two separate reservations. The transaction must be
     * non-null.
     */
    public static Reservation of(final OpenTransaction openTransaction, final BigDecimal virtualAmount, final BigDecimal personalAmount,
            final String providedId) {
        final Reservation reservation = new Reservation();
        reservation.setOpenTransaction(openTransaction);
        openTransaction.addReservation(reservation);
        reservation.setVirtualAmount(virtualAmount);
        reservation.setPersonalAmount(personalAmount);
        reservation.setProvidedId(providedId);
        return reservation;
    }

    /**
     * Adds the two parts, so 7.50 virtual and 2.50 personal give 10.00. A null part throws a
     * NullPointerException.
     */
    public BigDecimal getAmount() {
        return virtualAmount.add(personalAmount);
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public String getProvidedId() {
        return providedId;
    }

    public void setProvidedId(final String providedId) {
        this.providedId = providedId;
    }

    public BigDecimal getVirtualAmount() {
        return virtualAmount;
    }

    public void setVirtualAmount(final BigDecimal virtualAmount) {
        this.virtualAmount = virtualAmount;
    }

    public BigDecimal getPersonalAmount() {
        return personalAmount;
    }

    public void setPersonalAmount(final BigDecimal personalAmount) {
        this.personalAmount = personalAmount;
    }

    public OpenTransaction getOpenTransaction() {
        return openTransaction;
    }

    public void setOpenTransaction(final OpenTransaction openTransaction) {
        this.openTransaction = openTransaction;
    }
}
