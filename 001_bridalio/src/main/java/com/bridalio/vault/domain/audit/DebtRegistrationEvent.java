/*
 * Persisted audit record, stored under the DEBT_REGISTRATION discriminator, noting that a debt was
 * found for a concluded transaction. The static factory copies merchant account, customer and
 * transaction ID from the debt's transaction, stamps the current UTC time and records the debt
 * amount while leaving the balance unchanged.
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
@DiscriminatorValue("DEBT_REGISTRATION")
public class DebtRegistrationEvent extends TransactionEvent implements CustomerMoneyAccountEvent {
    
    @Column(name = "AMOUNT") 
    private BigDecimal amount;
    
    @Column(name = "BALANCE_CHANGE")
    private BigDecimal balanceChange;
    
    @Column(name = "FINAL_PERSONAL_BALANCE")
    private BigDecimal finalPersonalBalance;
    
    @Enumerated(EnumType.STRING)
    @Column(name = "DISCRIMINATOR", insertable = false, updatable = false)  
    private CustomerMoneyAccountEventType type = CustomerMoneyAccountEventType.DEBT_REGISTRATION;
    
    public static DebtRegistrationEvent of(Debt debt) {
        DebtRegistrationEvent event = new DebtRegistrationEvent();
        ConcludedTransaction transaction = debt.getTransaction();
        event.setMerchantAccount(transaction.getMerchantAccount());
        event.setCustomer(transaction.getCustomer());
        event.setDate(DateUtil.nowUtc());
        // %f renders the BigDecimal with six decimals in the default locale, so an amount of 12.5
        // appears as 12.500000.
        event.setDescription(
                String.format("Registered debt for transaction id [%s] and amount [%f]",
                transaction.getTransactionId(), debt.getAmount()));
        event.setAmount(debt.getAmount());
        // Registering a debt moves no money, hence zero; finalPersonalBalance is not set here and
        // stays null until setFinalPersonalBalance is called.
        event.setBalanceChange(BigDecimal.ZERO);
        event.setTransactionId(transaction.getTransactionId());
        return event;             
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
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
    public String getDefaultDescription() {
        return type.getDefaultDescription();
    }

    public void setBalanceChange(BigDecimal balanceChange) {
        this.balanceChange = balanceChange;
    }

    @Override
    public BigDecimal getFinalPersonalBalance() {
        return finalPersonalBalance;
    }

    public void setFinalPersonalBalance(BigDecimal finalPersonalBalance) {
        this.finalPersonalBalance = finalPersonalBalance;
    }
}
