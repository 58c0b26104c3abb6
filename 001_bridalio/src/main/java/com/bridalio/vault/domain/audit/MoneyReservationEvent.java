/*
 * Records a money reservation as an audit entity in the TransactionEvent hierarchy under the
 * MONEY_RESERVATION discriminator. It holds the reserved sum split into a personal and a virtual
 * amount, plus the reservation and user identifiers. The static factory fills the inherited fields
 * (customer, merchant account, date, description, transaction id) and the fields declared here,
 * and getAmount derives the total from the two stored parts. ReservationCancellationEvent points
 * back to instances of this class and copies their customer, merchant account, transaction id and
 * reservation id.
 */
package com.bridalio.vault.domain.audit;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.joda.time.DateTime;

@Entity
@DiscriminatorValue("MONEY_RESERVATION")
public class MoneyReservationEvent extends TransactionEvent {

    @Column(name = "PERSONAL_AMOUNT")
    private BigDecimal personalAmount;
    @Column(name = "VIRTUAL_AMOUNT")
    private BigDecimal virtualAmount;
    @Column(name = "RESERVATION_ID")
    private String reservationId;
    @Column(name = "USER_ID")
    private String userId;

    /**
     * Note the argument order: virtualAmount comes before personalAmount, so swapping them books
     * each sum to the other column without any error.
     */
    public static MoneyReservationEvent of(Customer customer,
                                           String userId,
                                           ApiUser merchantAccount,
                                           String transactionId,
                                           String reservationId,
                                           BigDecimal virtualAmount,
                                           BigDecimal personalAmount,
                                           DateTime date,
                                           String description) {
        final MoneyReservationEvent moneyReservationEvent = new MoneyReservationEvent();
        moneyReservationEvent.setMerchantAccount(merchantAccount);
        moneyReservationEvent.setPersonalAmount(personalAmount);
        moneyReservationEvent.setVirtualAmount(virtualAmount);
        moneyReservationEvent.setCustomer(customer);
        moneyReservationEvent.setDate(date);
        moneyReservationEvent.setDescription(description);
        moneyReservationEvent.setTransactionId(transactionId);
        moneyReservationEvent.setReservationId(reservationId);
        moneyReservationEvent.setUserId(userId);
        return moneyReservationEvent;
    }

    public String getReservationId() {
        return reservationId;
    }

    public BigDecimal getPersonalAmount() {
        return personalAmount;
    }

    public void setPersonalAmount(BigDecimal personalAmount) {
        this.personalAmount = personalAmount;
    }

    public BigDecimal getVirtualAmount() {
        return virtualAmount;
    }

    public void setVirtualAmount(BigDecimal virtualAmount) {
        this.virtualAmount = virtualAmount;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    /**
     * The total is computed, not stored: 10.00 personal plus 2.50 virtual gives 12.50, and a null
     * in either part throws NullPointerException.
     */
    public BigDecimal getAmount() {
        return personalAmount.add(virtualAmount);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
