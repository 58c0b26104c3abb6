/*
 * Pairs a merchant model with the sum of its customer debts, computed once in the constructor from
 * the given collection.
 */
package com.bridalio.vault.web.admin.manage.apiuser.model;

import com.bridalio.vault.web.admin.manage.customer.model.CustomerDebtModel;

import java.math.BigDecimal;
import java.util.Collection;

public class DebtsApiUserModel {

    private ApiUserModel merchant;

    private BigDecimal totalDebt = BigDecimal.ZERO;

    public DebtsApiUserModel(ApiUserModel merchant, Collection<CustomerDebtModel> debts) {
        setTotalDebt(debts);
        this.merchant = merchant;
    }

    public ApiUserModel getMerchant() {
        return merchant;
    }

    public BigDecimal getTotalDebt() {
        return totalDebt;
    }

    /**
     * Adds each amount to the zero start value: debts of 10.00 and 5.50 give 15.50, and an empty
     * collection leaves 0.
     */
    private void setTotalDebt(Collection<CustomerDebtModel> debts) {
        for (CustomerDebtModel debt : debts) {
            totalDebt = totalDebt.add(debt.getAmount());
        }
    }
}
