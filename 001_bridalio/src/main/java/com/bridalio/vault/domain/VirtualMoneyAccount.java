/*
 * Ties a customer's money account to one API user through the API_USER_ID column. It keeps the
 * account's display name built from that pairing and adjusts its balance.
 */
package com.bridalio.vault.domain;

import com.bridalio.vault.apiuser.ApiUser;

import java.math.BigDecimal;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Money of one customer that only one merchant (API user) may spend; named after the customer and the merchant.
 */
@Entity
@DiscriminatorValue("VIRTUAL")
public class VirtualMoneyAccount extends MoneyAccount {

    @ManyToOne
    @JoinColumn(name = "API_USER_ID")
    private ApiUser merchantAccount;

    public VirtualMoneyAccount() {
        super();
        type = MoneyAccountType.VIRTUAL;
    }

    public static VirtualMoneyAccount of(Customer accountOwner, ApiUser merchantAccount) {
        VirtualMoneyAccount account = new VirtualMoneyAccount();
        account.setAccountOwner(accountOwner);
        account.merchantAccount = merchantAccount;
        // updateName reads both the owner and the merchant, so it runs only after both are set.
        account.updateName();
        return account;
    }

    public void updateName() {
        // Lookup key C-17 and merchant shop1 give "C-17 - shop1". Call this again after either
        // name changes.
        name = accountOwner.getLookupKey() + " - " + merchantAccount.getName();
    }

    public void increaseBalance(final BigDecimal amount) {
        balance = balance.add(amount);
    }

    /**
     * No lower bound is checked, so the balance can go below zero.
     */
    public void decreaseBalance(final BigDecimal amount) {
        balance = balance.subtract(amount);
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public ApiUser getMerchantAccount() {
        return merchantAccount;
    }
}
