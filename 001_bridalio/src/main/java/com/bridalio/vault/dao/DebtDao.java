/*
 * Adds debt queries to the generic persistence operations: a single debt by id, a customer's debts
 * or their transaction ids, and a merchant account.
 */
package com.bridalio.vault.dao;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Debt;

import java.util.List;

public interface DebtDao extends BaseDao {

    Debt getWriteLockedDebt(long debtId);

    List<Long> getCustomerTransactionsInDebt(long customerId);

    List<Debt> getCustomerDebts(long customerId);

    ApiUser getMerchantAccount(long merchantAccountId);
}
