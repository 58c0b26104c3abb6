/*
 * Reads debt records and merchant API users through the Hibernate session inherited from
 * AbstractDao, matching a debt to a customer through the debt's transaction and that transaction's
 * customer.
 */
package com.bridalio.vault.dao;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Debt;

import java.util.List;

import org.hibernate.LockMode;
import org.hibernate.LockOptions;
import org.springframework.stereotype.Repository;

@Repository
public class DefaultDebtDao extends AbstractDao implements DebtDao {

    @Override
    public List<Long> getCustomerTransactionsInDebt(final long customerId) {
        final String query = "select transaction.id from Debt where transaction.customer.id = :customerId";

        // The query has no distinct, so a transaction with two debts puts its id in the list
        // twice.
        return getSession().createQuery(query).setLong("customerId", customerId).list();
    }

    @Override
    public Debt getWriteLockedDebt(final long debtId) {
        // Hibernate returns null when no debt has this id; otherwise the row stays write-locked
        // until the current database transaction ends.
        return (Debt) getSession().get(Debt.class, debtId, new LockOptions(LockMode.PESSIMISTIC_WRITE));
    }

    @Override
    public List<Debt> getCustomerDebts(final long customerId) {
        final String query = "from Debt where transaction.customer.id = :customerId";
        return getSession().createQuery(query).setLong("customerId", customerId).list();
    }

    @Override
    public ApiUser getMerchantAccount(final long accountId) {
        // Hibernate returns null when no ApiUser has this id.
        return (ApiUser) getSession().get(ApiUser.class, accountId);
    }

}
