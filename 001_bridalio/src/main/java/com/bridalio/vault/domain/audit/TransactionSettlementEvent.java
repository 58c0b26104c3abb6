/*
 * Records the settlement of a transaction for a customer and merchant. The settled sum is split
 * into a part taken from the personal balance, a part taken from the virtual balance, and a part
 * left as new debt. The factory derives the balance change from the first two, and getAmount adds
 * all three back, so the event serves both the balance history and the concluded-transaction view.
 */
package com.bridalio.vault.domain.audit;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.joda.time.DateTime;

/**
 * Settlement of an open (reserved) transaction; the part the balances did not cover is registered as a debt.
 */
@Entity
@DiscriminatorValue("TRANSACTION_SETTLEMENT")
public class TransactionSettlementEvent extends TransactionEvent implements ConcludedTransaction, CustomerMoneyAccountEvent,
        Taxed, PersonalBalanceChangeEvent, VirtualBalanceChangeEvent {

    @Column(name = "PERSONAL_AMOUNT")
    private BigDecimal personalAmount;
    @Column(name = "VIRTUAL_AMOUNT")
    private BigDecimal virtualAmount;
    /**
     * The part covered by neither balance. It counts in getAmount but not in balanceChange.
     */
    @Column(name = "CREATED_DEBT")
    private BigDecimal createdDebt;
    @Column(name = "BALANCE_CHANGE")
    private BigDecimal balanceChange;
    @Column(name = "FINAL_PERSONAL_BALANCE")
    private BigDecimal finalPersonalBalance;
    @Column(name = "FINAL_VIRTUAL_BALANCE")
    private BigDecimal finalVirtualBalance;
    @Column(name = "TAX")
    private BigDecimal tax;
    /**
     * Mapped read-only onto the discriminator column, so loading fills it from the stored value.
     * The initializer gives new events the same value before they are saved.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "DISCRIMINATOR", insertable = false, updatable = false)
    private CustomerMoneyAccountEventType type = CustomerMoneyAccountEventType.TRANSACTION_SETTLEMENT;

    /**
     * Argument order: virtualAmount comes before personalAmount, while the last two are the
     * personal and then the virtual balance after settlement. The personal and virtual amounts
     * must be non-null because the sum below dereferences them.
     */
    public static TransactionSettlementEvent of(Customer customer, ApiUser merchantAccount, DateTime date, String description,
                                                String transactionId, BigDecimal virtualAmount, BigDecimal personalAmount,
                                                BigDecimal createdDebt, BigDecimal tax, BigDecimal personalAccountBalance,
                                                BigDecimal virtualBalance) {
        TransactionSettlementEvent event = new TransactionSettlementEvent();
        event.setCustomer(customer);
        event.setMerchantAccount(merchantAccount);
        event.setDate(date);
        event.setDescription(description);
        event.setTransactionId(transactionId);
        event.personalAmount = personalAmount;
        event.virtualAmount = virtualAmount;
        event.createdDebt = createdDebt;
        // Only money that left the balances counts: personal 30 and virtual 50 give -80, whatever
        // debt was created.
        event.balanceChange = personalAmount.add(virtualAmount).negate();
        event.finalPersonalBalance = personalAccountBalance;
        event.finalVirtualBalance = virtualBalance;
        event.tax = tax;
        return event;
    }

    @Override
    public CustomerMoneyAccountEventType getType() {
        return type;
    }

    @Override
    public BigDecimal getPersonalAmount() {
        return personalAmount;
    }

    @Override
    public BigDecimal getVirtualAmount() {
        return virtualAmount;
    }

    public BigDecimal getCreatedDebt() {
        return createdDebt;
    }

    @Override
    public BigDecimal getAmount() {
        // The full settled sum; personal 30, virtual 50 and debt 20 give 100.
        return personalAmount.add(virtualAmount).add(createdDebt);
    }

    @Override
    public BigDecimal getTax() {
        return tax;
    }

    @Override
    public BigDecimal getBalanceChange() {
        return balanceChange;
    }

    @Override
    public String getDefaultDescription() {
        return type.getDefaultDescription();
    }

    @Override
    public BigDecimal getFinalPersonalBalance() {
        return finalPersonalBalance;
    }

    @Override
    public BigDecimal getFinalVirtualBalance() {
        return finalVirtualBalance;
    }
}
