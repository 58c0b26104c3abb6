/*
 * Stores a merchant's recurring top-up plan as a JPA entity: name, description, amount, strategy,
 * state, start date, an owned scheduling period and the merchant. The factory of creates an empty
 * instance and fills it through update, so creation and later edits set the same eight fields in
 * one place. Only state also has its own setter. The assigned customers are the inverse side of a
 * many-to-many that Customer owns, so membership is written from the customer side.
 */
package com.bridalio.vault.domain.recharge;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.schedulingperiod.PaymentSchedulingPeriod;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

/**
 * Money a merchant adds to the virtual accounts of the assigned customers each scheduling period, from the start date on.
 */
@Entity
@Table(name = "PERIODIC_RECHARGE")
public class PeriodicRecharge {

    @Id
    @GeneratedValue(generator = "PERIODIC_RECHARGE_SEQUENCE")
    @SequenceGenerator(name = "PERIODIC_RECHARGE_SEQUENCE", sequenceName = "PERIODIC_RECHARGE_SEQUENCE")
    private Long id;

    @Column(name = "NAME")
    private String name;

    @Column(name = "DESCRIPTION")
    private String description;

    /**
     * BigDecimal keeps the amount exact, so 10.10 stays 10.10 rather than becoming a binary
     * approximation.
     */
    @Column(name = "AMOUNT")
    private BigDecimal amount;

    /**
     * Both enums here are stored by constant name, so renaming a constant leaves existing rows
     * unreadable.
     */
    @Column(name = "STRATEGY")
    @Enumerated(EnumType.STRING)
    private RechargeStrategy strategy;

    @Column(name = "STATE")
    @Enumerated(EnumType.STRING)
    private RechargeState state;

    @Column(name = "START_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime", parameters = {
            @Parameter(name = "databaseZone", value = "jvm"), @Parameter(name = "javaZone", value = "UTC") })
    private DateTime startDate;

    /**
     * Persisting or deleting the recharge does the same to its PaymentSchedulingPeriod because of
     * CascadeType.ALL. The concrete subclass stored, such as weekly or monthly, is whatever the
     * caller passed to of or update.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "SCHEDULING_PERIOD_ID")
    private PaymentSchedulingPeriod period;

    @ManyToOne
    @JoinColumn(name = "API_USER_ID")
    private ApiUser merchant;

    /**
     * mappedBy makes Customer's periodicRecharges collection the owning side. Adding a customer
     * only to this set writes nothing to the join table; the customer's own collection has to
     * change too. The set starts empty rather than null.
     */
    @ManyToMany(mappedBy = "periodicRecharges")
    private Set<Customer> customers = new HashSet<>();

    public static PeriodicRecharge of(String name, DateTime startDate, BigDecimal amount, String description,
                                      RechargeState state, RechargeStrategy strategy, PaymentSchedulingPeriod period,
                                      ApiUser merchant) {
        PeriodicRecharge recharge = new PeriodicRecharge();
        recharge.update(name, startDate, amount, description, state, strategy, period, merchant);
        return recharge;
    }

    /**
     * Overwrites all eight fields with the arguments, nulls included, so an edit that keeps a
     * value must pass the current one. The id and customers are left untouched.
     */
    public void update(String name, DateTime startDate, BigDecimal amount, String description, RechargeState state,
                       RechargeStrategy strategy, PaymentSchedulingPeriod period, ApiUser merchant) {
        this.name = name;
        this.startDate = startDate;
        this.amount = amount;
        this.description = description;
        this.state = state;
        this.strategy = strategy;
        this.period = period;
        this.merchant = merchant;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public RechargeStrategy getStrategy() {
        return strategy;
    }

    public RechargeState getState() {
        return state;
    }

    public void setState(RechargeState state) {
        this.state = state;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public PaymentSchedulingPeriod getPeriod() {
        return period;
    }

    public ApiUser getMerchant() {
        return merchant;
    }

    /**
     * Returns the mapped set itself, not a copy, so changes made through it act on the entity's
     * collection.
     */
    public Set<Customer> getCustomers() {
        return customers;
    }
}
