/*
 * Holds what a view shows for one money account: id and name read from the account, plus a balance
 * and a maximum withdraw amount supplied by the caller. The two amounts are not derived from the
 * account here. Equality and hash code use only the account id, so two models for the same account
 * are equal even when their amounts differ.
 */
package com.bridalio.vault.web.cashdesk.viewmodel;

import com.bridalio.vault.domain.MoneyAccount;

import java.math.BigDecimal;

public class AccountModel {

    private MoneyAccount moneyAccount;
    private BigDecimal accountBalance;
    private BigDecimal maximumWithdrawAmount;

    public AccountModel(MoneyAccount moneyAccount, BigDecimal accountBalance, BigDecimal maximumWithdrawAmount) {
        this.moneyAccount = moneyAccount;
        this.accountBalance = accountBalance;
        this.maximumWithdrawAmount = maximumWithdrawAmount;
    }

    protected MoneyAccount getMoneyAccount() {
        return moneyAccount;
    }

    public Long getId() {
        return moneyAccount.getId();
    }

    public String getName() {
        return moneyAccount.getName();
    }

    public BigDecimal getBalance() {
        return accountBalance;
    }

    public BigDecimal getMaximumWithdrawAmount() {
        return maximumWithdrawAmount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccountModel that = (AccountModel) o;

        if (moneyAccount != null ? !moneyAccount.getId().equals(that.moneyAccount.getId()) :
                that.moneyAccount.getId() != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: hashes the account id alone.
        return moneyAccount != null ? moneyAccount.getId().hashCode() : 0;
    }
}
