/*
 * Holds the fields shared by API-user-driven changes to a customer's virtual balance: customer,
 * merchant, request id, description, amounts and resulting balances. Subclasses fill all of them
 * at once through init from their factories. They also supply getType, which picks the default
 * description. This is an abstract entity with no discriminator value of its own, stored in the
 * AUDIT_EVENT table it inherits.
 */
package com.bridalio.vault.domain.balancemanagement;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.AuditEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.MerchantAccountEvent;
import com.bridalio.vault.domain.audit.VirtualBalanceChangeEvent;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.joda.time.DateTime;

/**
 * A change of a customer's virtual account balance requested by an API user (merchant), identified by its request id.
 */
@Entity
public abstract class BalanceManagementEvent extends AuditEvent implements CustomerMoneyAccountEvent,
        VirtualBalanceChangeEvent, MerchantAccountEvent {

    @ManyToOne
    @JoinColumn(name = "CUSTOMER_ID")
    private Customer customer;

    @ManyToOne
    @JoinColumn(name = "API_USER_ID")
    private ApiUser merchantAccount;

    @Column(name = "REQUEST_ID")
    private String requestId;

    @Column(name = "DESCRIPTION")
    private String description;

    /**
     * The figure the request named: the added sum for an increase or the target balance for a
     * reset. So it can differ from balanceChange.
     */
    @Column(name = "AMOUNT")
    private BigDecimal amount;

    @Column(name = "VIRTUAL_AMOUNT")
    private BigDecimal virtualAmount;

    @Column(name = "BALANCE_CHANGE")
    private BigDecimal balanceChange;

    @Column(name = "FINAL_PERSONAL_BALANCE")
    private BigDecimal finalPersonalBalance;

    @Column(name = "FINAL_VIRTUAL_BALANCE")
    private BigDecimal finalVirtualBalance;

    /**
     * There are no setters, so subclasses set every field through this once after construction.
     * The balance change is written to both virtualAmount and balanceChange, so the two are equal
     * for these events.
     */
    protected void init(Customer customer, ApiUser merchantAccount, String requestId, String description, DateTime date,
                        BigDecimal amount, BigDecimal balanceChange, BigDecimal personalBalance, BigDecimal virtualBalance) {
        this.customer = customer;
        this.merchantAccount = merchantAccount;
        this.requestId = requestId;
        this.description = description;
        setDate(date);
        this.amount = amount;
        this.virtualAmount = balanceChange;
        this.balanceChange = balanceChange;
        this.finalPersonalBalance = personalBalance;
        this.finalVirtualBalance = virtualBalance;
    }

    @Override
    public Customer getCustomer() {
        return customer;
    }

    @Override
    public ApiUser getMerchantAccount() {
        return merchantAccount;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public BigDecimal getVirtualAmount() {
        return virtualAmount;
    }

    @Override
    public BigDecimal getBalanceChange() {
        return balanceChange;
    }

    @Override
    public BigDecimal getFinalPersonalBalance() {
        return finalPersonalBalance;
    }

    @Override
    public BigDecimal getFinalVirtualBalance() {
        return finalVirtualBalance;
    }

    /**
     * Resolved through the subclass's getType, so each event kind gets its own default text.
     */
    @Override
    public String getDefaultDescription() {
        return getType().getDefaultDescription();
    }
}
