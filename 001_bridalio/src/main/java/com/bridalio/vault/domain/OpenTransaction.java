/*
 * Represents a customer's transaction with a merchant API user while it is still open. The
 * transaction owns its reservations, each split into a virtual and a personal amount. The factory
 * stamps the creation time in UTC. Reservation.of attaches reservations to both sides of the link.
 * Lookups and totals are then computed by walking the in-memory reservation list, so they reflect
 * any reservation added before a save.
 */
package com.bridalio.vault.domain;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.util.DateUtil;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "OPEN_TRANSACTION")
public class OpenTransaction {

    @Id
    @GeneratedValue(generator = "OPEN_TRANSACTION_SEQUENCE")
    @SequenceGenerator(name = "OPEN_TRANSACTION_SEQUENCE", sequenceName = "OPEN_TRANSACTION_SEQUENCE")
    private Long id;

    /**
     * Holds the id supplied by the caller, as opposed to the generated primary key.
     */
    @Column(name = "PROVIDED_ID")
    private String providedId;

    @ManyToOne
    @JoinColumn(name = "CUSTOMER_ID")
    private Customer customer;

    @ManyToOne
    @JoinColumn(name = "API_USER_ID")
    private ApiUser merchantAccount;

    @Column(name = "CREATED_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime", parameters = { @Parameter(name = "databaseZone", value = "jvm"),
            @Parameter(name = "javaZone", value = "UTC") })
    private DateTime createdDate;

    /**
     * Reservations are loaded together with the transaction and saved or deleted with it; the
     * Reservation side owns the foreign key through its openTransaction field.
     */
    @OneToMany(mappedBy = "openTransaction", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private List<Reservation> reservations = new LinkedList<Reservation>();

    public static final OpenTransaction of(final Customer customer, final ApiUser merchantAccount, final String providedId) {
        final OpenTransaction openTransaction = new OpenTransaction();
        openTransaction.setCustomer(customer);
        openTransaction.setMerchantAccount(merchantAccount);
        openTransaction.setProvidedId(providedId);
        openTransaction.setCreatedDate(DateUtil.nowUtc());
        return openTransaction;
    }

    /**
     * Adds to the list only and does not set the reservation's back-reference; Reservation.of sets
     * both.
     */
    public void addReservation(final Reservation reservation) {
        reservations.add(reservation);
    }

    /**
     * Returns the first reservation whose provided id equals the argument, or null when none
     * matches. A null argument throws a NullPointerException as soon as the list has any element.
     */
    public Reservation getReservationByProvidedId(final String providedId) {
        return Iterables.find(reservations, new Predicate<Reservation>() {

            @Override
            public boolean apply(final Reservation input) {
                return providedId.equals(input.getProvidedId());
            }
        }, null);
    }

    /**
     * Sums virtual plus personal over all reservations, starting from zero, so an empty list gives
     * 0. For reservations of (5, 3) and (2, 0) the result is 10. A reservation with a null part
     * throws a NullPointerException.
     */
    public BigDecimal getAmount() {
        BigDecimal result = BigDecimal.ZERO;
        for (final Reservation reservation : reservations) {
            result = result.add(reservation.getAmount());
        }
        return result;
    }

    /**
     * Sums only the virtual parts; for the same (5, 3) and (2, 0) reservations this gives 7.
     */
    public BigDecimal getReservedVirtualAmount() {
        BigDecimal result = BigDecimal.ZERO;
        for (final Reservation reservation : reservations) {
            result = result.add(reservation.getVirtualAmount());
        }
        return result;
    }

    /**
     * Sums only the personal parts; for the same example this gives 3.
     */
    public BigDecimal getReservedPersonalAmount() {
        BigDecimal result = BigDecimal.ZERO;
        for (final Reservation reservation : reservations) {
            result = result.add(reservation.getPersonalAmount());
        }
        return result;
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

    /**
     * Returns the live list, so changes made by callers are seen by the totals and by cascade
     * saves.
     */
    public List<Reservation> getReservations() {
        return reservations;
    }

    public void setReservations(final List<Reservation> reservations) {
        this.reservations = reservations;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(final Customer customer) {
        this.customer = customer;
    }

    public ApiUser getMerchantAccount() {
        return merchantAccount;
    }

    public void setMerchantAccount(final ApiUser merchantAccount) {
        this.merchantAccount = merchantAccount;
    }

    public DateTime getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(final DateTime createdDate) {
        this.createdDate = createdDate;
    }
}
