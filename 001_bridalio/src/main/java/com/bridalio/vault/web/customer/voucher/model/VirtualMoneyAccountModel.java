/*
 * Gives an immutable view of one virtual account: the balance captured at construction and the
 * owning merchant wrapped as an ApiUserModel.
 */
package com.bridalio.vault.web.customer.voucher.model;

import com.bridalio.vault.domain.VirtualMoneyAccount;
import com.bridalio.vault.web.admin.manage.apiuser.model.ApiUserModel;

import java.math.BigDecimal;

/**
 * Virtual money account model
 */
public class VirtualMoneyAccountModel {

    private final BigDecimal balance;

    private final ApiUserModel merchant;

    public VirtualMoneyAccountModel(VirtualMoneyAccount virtualAccount) {
        // The balance is captured once, and since BigDecimal is immutable, later account changes
        // do not alter this value.
        this.balance = virtualAccount.getBalance();
        this.merchant = new ApiUserModel(virtualAccount.getMerchantAccount());
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public ApiUserModel getMerchant() {
        return merchant;
    }

}
