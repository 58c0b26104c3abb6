/*
 * Persisted audit record, under the DEBT_WRITE_OFF discriminator, of money taken from a customer's
 * personal and virtual balances to cover a debt. The static factory takes the two withdrawn parts
 * and the resulting balances from its caller, copies merchant account, customer and transaction ID
 * from the debt's transaction and stamps the current UTC time. The event serves as a customer
 * money account event and as both a personal and a virtual balance change event, exposing the two
 * parts through getPersonalAmount and getVirtualAmount.
 */
package com.bridalio.vault.domain.audit;

import com.bridalio.vault.domain.Debt;
import com.bridalio.vault.util.DateUtil;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Entity
@DiscriminatorValue("DEBT_WRITE_OFF")
public class DebtWriteOffEvent extends TransactionEvent implements CustomerMoneyAccountEvent,
        PersonalBalanceChangeEvent, VirtualBalanceChangeEvent {
    
    @Column(name = "PERSONAL_AMOUNT") 
    private BigDecimal writtenOfPersonalAmount;
    
    @Column(name = "VIRTUAL_AMOUNT") 
    private BigDecimal writtenOfVirtualAmount;
    
    @Column(name = "BALANCE_CHANGE")
    private BigDecimal balanceChange;
    
    @Column(name = "FINAL_PERSONAL_BALANCE")
    private BigDecimal finalPersonalBalance;
    
    @Column(name = "FINAL_VIRTUAL_BALANCE")
    private BigDecimal finalVirtualBalance;
    
    /**
     * The debt's full amount when the event was created, kept beside the parts actually withdrawn.
     */
    @Column(name = "ORIGINAL_AMOUNT")
    private BigDecimal debtAmount;
    
    @Enumerated(EnumType.STRING)
    @Column(name = "DISCRIMINATOR", insertable = false, updatable = false)    
    private CustomerMoneyAccountEventType type = CustomerMoneyAccountEventType.DEBT_WRITE_OFF;

    public static DebtWriteOffEvent of(Debt debt, BigDecimal writtenOfPersonalAmount, BigDecimal writtenOfVirtualAmount,
                                       BigDecimal personalAccountBalance, BigDecimal virtualBalance, String description) {
        DebtWriteOffEvent event = new DebtWriteOffEvent();
        ConcludedTransaction transaction = debt.getTransaction();
        event.setMerchantAccount(transaction.getMerchantAccount());
        event.setCustomer(transaction.getCustomer());
        event.setDate(DateUtil.nowUtc());
        event.setDescription(description);
        event.setDebtAmount(debt.getAmount());
        event.setWrittenOfPersonalAmount(writtenOfPersonalAmount);
        event.setWrittenOfVirtualAmount(writtenOfVirtualAmount);
        // Withdrawals reduce the balance, so the sum is negated: personal 3.00 and virtual 2.00
        // give -5.00. A null part throws NullPointerException here.
        event.setBalanceChange(writtenOfPersonalAmount.add(writtenOfVirtualAmount).negate());
        // Final balances are stored as passed in; nothing here checks them against the previous
        // balance minus the withdrawn amounts.
        event.setFinalPersonalBalance(personalAccountBalance);
        event.setFinalVirtualBalance(virtualBalance);
        event.setTransactionId(transaction.getTransactionId());
        return event;
    }

    public BigDecimal getDebtAmount() {
        return debtAmount;
    }

    public void setDebtAmount(BigDecimal debtAmount) {
        this.debtAmount = debtAmount;
    }

    public BigDecimal getWrittenOfPersonalAmount() {
        return writtenOfPersonalAmount;
    }

    public void setWrittenOfPersonalAmount(BigDecimal writtenOfPersonalAmount) {
        this.writtenOfPersonalAmount = writtenOfPersonalAmount;
    }

    public BigDecimal getWrittenOfVirtualAmount() {
        return writtenOfVirtualAmount;
    }

    public void setWrittenOfVirtualAmount(BigDecimal writtenOfVirtualAmount) {
        this.writtenOfVirtualAmount = writtenOfVirtualAmount;
    }

    @Override
    public CustomerMoneyAccountEventType getType() {
        return type;
    }

    @Override
    public BigDecimal getBalanceChange() {
        return balanceChange;
    }
    
    @Override
    public BigDecimal getPersonalAmount() {
        return getWrittenOfPersonalAmount();
    }
    
    @Override
    public BigDecimal getVirtualAmount() {
        return getWrittenOfVirtualAmount();
    }

    @Override
    public String getDefaultDescription() {
        return type.getDefaultDescription();
    }

    public void setBalanceChange(BigDecimal balanceChange) {
        this.balanceChange = balanceChange;
    }

    /**
     * Recomputed on each call from the two stored parts rather than read from balanceChange, so it
     * is positive (3.00 + 2.00 = 5.00) and throws NullPointerException if either part is null.
     */
    public BigDecimal getWrittenOfAmount(){
        return writtenOfPersonalAmount.add(writtenOfVirtualAmount);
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
