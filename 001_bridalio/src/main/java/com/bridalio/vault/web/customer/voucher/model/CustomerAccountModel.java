/*
 * Wraps a customer, their personal money account, a balance supplied by the caller and their
 * virtual accounts for the voucher view. The name and lookup key are read from the wrapped
 * entities on each getter call, while the virtual accounts are converted once, in the constructor.
 */
package com.bridalio.vault.web.customer.voucher.model;

import com.bridalio.appinfrastructure.web.util.ControllerUtilities;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.MoneyAccount;
import com.bridalio.vault.domain.VirtualMoneyAccount;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

/**
 * Customer account model
 */
public class CustomerAccountModel {

    private Customer customer;

    private MoneyAccount moneyAccount;

    private BigDecimal currentBalance;

    private List<VirtualMoneyAccountModel> virtualAccounts;

    public CustomerAccountModel(Customer customer,
                                MoneyAccount moneyAccount,
                                BigDecimal currentBalance,
                                Collection<VirtualMoneyAccount> virtualAccounts) {
        this.customer = customer;
        this.moneyAccount = moneyAccount;
        this.currentBalance = currentBalance;
        // Each virtual account becomes a VirtualMoneyAccountModel here, which captures its balance
        // at this moment.
        this.virtualAccounts = ControllerUtilities.mapToModel(virtualAccounts, VirtualMoneyAccountModel::new);
    }

    public String getCustomerName() {
        return customer.getName();
    }

    public String getCustomerLookupKey() {
        return customer.getLookupKey();
    }

    public String getMoneyAccountName() {
        return moneyAccount.getName();
    }

    /**
     * Returns the balance passed to the constructor, not a value read from moneyAccount.
     */
    public BigDecimal getAccountBalance() {
        return currentBalance;
    }

    public List<VirtualMoneyAccountModel> getVirtualAccounts() {
        return this.virtualAccounts;
    }

}
