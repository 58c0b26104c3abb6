/*
 * Models a personal money account with a minimum balance that spending may not cross. It also
 * keeps the deposits that are still open against it. Balance changes go through the increase and
 * decrease methods. The sufficiency checks measure the balance against minimumBalance, which must
 * be set before they are called.
 */
package com.bridalio.vault.domain;

import com.bridalio.vault.paymentgateway.OpenDeposit;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

@Entity
@DiscriminatorValue("PERSONAL")
public class PersonalMoneyAccount extends MoneyAccount {

    @Column(name = "MINIMUM_BALANCE")
    private BigDecimal minimumBalance;

    @Column(name = "PAYMENT_PROVIDER_ACCOUNT_ID")
    private String paymentProviderAccountId;

    @OneToMany(mappedBy = "moneyAccount", cascade = CascadeType.ALL)
    private List<OpenDeposit> openDeposits = new LinkedList<OpenDeposit>();

    /**
     * Sets the type in memory because the TYPE column is not written from this field.
     */
    public PersonalMoneyAccount() {
        super();
        type = MoneyAccountType.PERSONAL;
    }

    /**
     * No floor is applied here; callers decide beforehand, using
     * hasSufficientBalanceForTransaction, whether to go below the minimum.
     */
    public void decreaseBalance(final BigDecimal amount) {
        balance = balance.subtract(amount);
    }

    public void increaseBalance(final BigDecimal amount) {
        balance = balance.add(amount);
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(final BigDecimal balance) {
        this.balance = balance;
    }

    /**
     * The deposit's own moneyAccount field owns the mapping, so the caller must also set it for
     * the link to persist.
     */
    public void addOpenDeposit(final OpenDeposit deposit) {
        openDeposits.add(deposit);
    }

    /**
     * The balance minus the minimum balance: a balance of 100 with a minimum of 20 gives 80. This
     * is negative when the balance is already below the minimum.
     */
    public BigDecimal getAvailableBalance() {
        return balance.subtract(minimumBalance);
    }

    /**
     * True when the balance left after paying is at least the minimum. With a balance of 100 and a
     * minimum of 20, an amount of 80 leaves 20 (true) and 90 leaves 10 (false).
     */
    public boolean hasSufficientBalanceForTransaction(final BigDecimal amount) {
        return balance.subtract(amount).compareTo(minimumBalance) >= 0;
    }

    public BigDecimal getMinimumBalance() {
        return minimumBalance;
    }

    public void setMinimumBalance(final BigDecimal minimumBalance) {
        this.minimumBalance = minimumBalance;
    }

    public String getPaymentProviderAccountId() {
        return paymentProviderAccountId;
    }

    public void setPaymentProviderAccountId(final String paymentProviderAccountId) {
        this.paymentProviderAccountId = paymentProviderAccountId;
    }

    public List<OpenDeposit> getOpenDeposits() {
        return openDeposits;
    }
}
