/*
 * Records a deposit into a customer's personal balance as a persisted audit event tied to one
 * recharging session. The static factory builds a complete event and takes the customer from the
 * owner of the session's money account. The accessors expose the same stored change under several
 * names: amount, balance change and personal amount. The event type comes from the discriminator,
 * and the description is the change with a plus sign in front.
 */
package com.bridalio.vault.domain.spm.audit;

import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.AuditEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.domain.audit.PersonalBalanceChangeEvent;
import com.bridalio.vault.domain.spm.RechargingSession;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import org.joda.time.DateTime;

@Entity
@DiscriminatorValue(value = "SPM_DEPOSIT_EVENT")
public class SpmDepositEvent extends AuditEvent implements CustomerMoneyAccountEvent,
        PersonalBalanceChangeEvent {

    /**
     * This is the source of the deposit. The factory reads the customer from this session's money
     * account, but a later call to setRechargingSession does not update customer.
     */
    @OneToOne
    @JoinColumn(name = "RECHARGING_SESSION_ID")
    private RechargingSession rechargingSession;

    /**
     * This field is a read-only mirror of the inheritance discriminator column. The initializer
     * gives new, unsaved instances the same value, so getType and getDefaultDescription work
     * before persistence.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "DISCRIMINATOR", insertable = false, updatable = false)
    private CustomerMoneyAccountEventType type = CustomerMoneyAccountEventType.SPM_DEPOSIT_EVENT;

    /**
     * Personal account amount change.
     */
    @Column(name = "BALANCE_CHANGE")
    private BigDecimal balanceChange;

    @Column(name = "FINAL_PERSONAL_BALANCE")
    private BigDecimal finalPersonalBalance;

    @ManyToOne
    @JoinColumn(name = "CUSTOMER_ID")
    private Customer customer;

    /**
     * The session and its money account must be non-null, or a NullPointerException is thrown. The
     * date is set through the inherited setter.
     */
    public static SpmDepositEvent of(DateTime date, RechargingSession rechargingSession, BigDecimal balanceChange,
                                     BigDecimal finalPersonalAccountBalance) {
        SpmDepositEvent spmDepositEvent = new SpmDepositEvent();
        spmDepositEvent.setDate(date);
        spmDepositEvent.setRechargingSession(rechargingSession);
        spmDepositEvent.setBalanceChange(balanceChange);
        spmDepositEvent.setCustomer(rechargingSession.getMoneyAccount().getAccountOwner());
        spmDepositEvent.setFinalPersonalBalance(finalPersonalAccountBalance);
        return spmDepositEvent;
    }

    public BigDecimal getAmount() {
        return balanceChange;
    }

    @Override
    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public RechargingSession getRechargingSession() {
        return rechargingSession;
    }

    public void setRechargingSession(RechargingSession rechargingSession) {
        this.rechargingSession = rechargingSession;
    }

    @Override
    public String getDescription() {
        // This throws a NullPointerException if balanceChange is unset. For example, a change of
        // 12.50 yields "+12.50".
        return "+" + getAmount().toString();
    }

    @Override
    public CustomerMoneyAccountEventType getType() {
        return type;
    }

    public void setBalanceChange(BigDecimal balanceChange) {
        this.balanceChange = balanceChange;
    }

    @Override
    public BigDecimal getBalanceChange() {
        return balanceChange;
    }

    @Override
    public BigDecimal getPersonalAmount() {
        return getAmount();
    }

    @Override
    public String getDefaultDescription() {
        return type.getDefaultDescription();
    }

    @Override
    public BigDecimal getFinalPersonalBalance() {
        return finalPersonalBalance;
    }

    public void setFinalPersonalBalance(BigDecimal finalPersonalBalance) {
        this.finalPersonalBalance = finalPersonalBalance;
    }
}
