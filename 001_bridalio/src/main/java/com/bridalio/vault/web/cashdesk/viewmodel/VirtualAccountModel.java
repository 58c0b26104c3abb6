/*
 * Account view for a virtual money account that also exposes the id of the merchant account it
 * belongs to.
 */
package com.bridalio.vault.web.cashdesk.viewmodel;

import com.google.common.base.Function;
import com.bridalio.vault.domain.MoneyAccount;
import com.bridalio.vault.domain.VirtualMoneyAccount;

import java.math.BigDecimal;

public class VirtualAccountModel extends AccountModel {

    public static Function<VirtualMoneyAccount, VirtualAccountModel> TO_MODEL = new Function<VirtualMoneyAccount, VirtualAccountModel>() {
        @Override
        public VirtualAccountModel apply(VirtualMoneyAccount input) {
            return new VirtualAccountModel(input, input.getBalance());
        }
    };

    public VirtualAccountModel(MoneyAccount moneyAccount, BigDecimal accountBalance) {
        // The same balance fills both balance arguments of AccountModel.
        super(moneyAccount, accountBalance, accountBalance);
    }

    public Long getMerchantId() {
        // Requires the wrapped account to be a VirtualMoneyAccount; one built with another
        // MoneyAccount type fails with a ClassCastException here.
        VirtualMoneyAccount virtualMoneyAccount = (VirtualMoneyAccount) getMoneyAccount();
        return virtualMoneyAccount.getMerchantAccount().getId();
    }
}
