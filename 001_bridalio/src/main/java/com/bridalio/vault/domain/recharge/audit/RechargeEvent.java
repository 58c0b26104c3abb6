/*
 * Records one recharge as an audit event that also serves as a customer money account event, a
 * virtual balance change and a merchant account event. The factory fills the date, amounts,
 * strategy, customer, merchant account and name, and copies the added amount into the balance
 * change. The final balances are left for the caller to set afterwards through their setters. The
 * getters then answer the three interfaces from these fields.
 */
package com.bridalio.vault.domain.recharge.audit;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.AuditEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.domain.audit.MerchantAccountEvent;
import com.bridalio.vault.domain.audit.VirtualBalanceChangeEvent;
import com.bridalio.vault.domain.recharge.RechargeStrategy;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.joda.time.DateTime;

@Entity
@DiscriminatorValue("RECHARGE_EVENT")
public class RechargeEvent extends AuditEvent implements CustomerMoneyAccountEvent, VirtualBalanceChangeEvent, MerchantAccountEvent {

    /**
     * Held apart from addedAmount, and nothing in this class derives one from the other.
     */
    @Column(name = "ORIGINAL_AMOUNT")
    private BigDecimal configuredAmount;

    @Column(name = "VIRTUAL_AMOUNT")
    private BigDecimal addedAmount;

    /**
     * The factory sets this to the same value as addedAmount, but setBalanceChange can later
     * change it on its own.
     */
    @Column(name = "BALANCE_CHANGE")
    private BigDecimal balanceChange;

    /**
     * The factory leaves both final balances null, so the caller must fill them in once the
     * resulting balances are known.
     */
    @Column(name = "FINAL_PERSONAL_BALANCE")
    private BigDecimal finalPersonalBalance;

    @Column(name = "FINAL_VIRTUAL_BALANCE")
    private BigDecimal finalVirtualBalance;

    /**
     * Mapped to the DESCRIPTION column, yet getDescription does not return it and builds its text
     * from addedAmount instead.
     */
    @Column(name = "DESCRIPTION")
    private String rechargeName;

    @Enumerated(EnumType.STRING)
    private RechargeStrategy strategy;

    /**
     * Read-only mapping of the discriminator column. Because insertable and updatable are false,
     * the provider's discriminator value decides what is written, not this field. The initializer
     * keeps the Java value in step for new objects.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "DISCRIMINATOR", insertable = false, updatable = false)
    private CustomerMoneyAccountEventType type = CustomerMoneyAccountEventType.RECHARGE_EVENT;

    @ManyToOne
    @JoinColumn(name = "CUSTOMER_ID")
    private Customer customer;

    @ManyToOne
    @JoinColumn(name = "API_USER_ID")
    private ApiUser merchantAccount;

    /**
     * Example: an addedAmount of 25.00 gives a balanceChange of 25.00. addedAmount must not be
     * null if getDescription will be called.
     */
    public static RechargeEvent of(DateTime date, BigDecimal configuredAmount, BigDecimal addedAmount, RechargeStrategy strategy, Customer customer, ApiUser merchantAccount, String rechargeName) {
        RechargeEvent event = new RechargeEvent();
        event.setDate(date);
        event.setConfiguredAmount(configuredAmount);
        event.setAddedAmount(addedAmount);
        event.setBalanceChange(addedAmount);
        event.setStrategy(strategy);
        event.setCustomer(customer);
        event.setMerchantAccount(merchantAccount);
        event.setRechargeName(rechargeName);
        return event;
    }

    public BigDecimal getConfiguredAmount() {
        return configuredAmount;
    }

    public void setConfiguredAmount(BigDecimal configuredAmount) {
        this.configuredAmount = configuredAmount;
    }

    public BigDecimal getAddedAmount() {
        return addedAmount;
    }

    public void setAddedAmount(BigDecimal addedAmount) {
        this.addedAmount = addedAmount;
    }

    public RechargeStrategy getStrategy() {
        return strategy;
    }

    public void setStrategy(RechargeStrategy strategy) {
        this.strategy = strategy;
    }

    public String getRechargeName() {
        return rechargeName;
    }

    public void setRechargeName(String rechargeName) {
        this.rechargeName = rechargeName;
    }

    /**
     * Prefixes a plus sign to BigDecimal.toString, so 25.00 yields "+25.00" and an amount like
     * 1E+3 keeps its scientific notation. A null addedAmount throws NullPointerException.
     */
    @Override
    public String getDescription() {
        return "+" + addedAmount.toString();
    }

    @Override
    public CustomerMoneyAccountEventType getType() {
        return type;
    }

    @Override
    public BigDecimal getBalanceChange() {
        return balanceChange;
    }

    /**
     * Returns addedAmount itself, so the virtual amount and the added amount are always the same.
     */
    @Override
    public BigDecimal getVirtualAmount() {
        return addedAmount;
    }

    public void setBalanceChange(BigDecimal balanceChange) {
        this.balanceChange = balanceChange;
    }

    /**
     * Delegates to the event type, which is RECHARGE_EVENT for objects built here.
     */
    @Override
    public String getDefaultDescription() {
        return type.getDefaultDescription();
    }

    @Override
    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    @Override
    public ApiUser getMerchantAccount() {
        return merchantAccount;
    }

    public void setMerchantAccount(ApiUser merchantAccount) {
        this.merchantAccount = merchantAccount;
    }

    @Override
    public BigDecimal getFinalPersonalBalance() {
        return finalPersonalBalance;
    }

    public void setFinalPersonalBalance(BigDecimal finalPersonalBalance) {
        this.finalPersonalBalance = finalPersonalBalance;
    }

    @Override
    public BigDecimal getFinalVirtualBalance() {
        return finalVirtualBalance;
    }

    public void setFinalVirtualBalance(BigDecimal finalVirtualBalance) {
        this.finalVirtualBalance = finalVirtualBalance;
    }
}
