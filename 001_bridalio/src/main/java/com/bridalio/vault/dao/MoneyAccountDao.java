/*
 * Declares the data-access operations for money accounts on top of BaseDao. These are lookups of
 * one account by id, batch lookups over an id collection, and name searches returning one account
 * or a list. Paged filtering through BaseFilter yields a FilterResult, and date-bounded queries
 * over open transactions and reservations take a row cap. Only signatures appear here, so
 * behaviour depends on the implementing class.
 */
package com.bridalio.vault.dao;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Debt;
import com.bridalio.vault.domain.MoneyAccount;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.Operator;
import com.bridalio.vault.domain.Reservation;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public interface MoneyAccountDao extends BaseDao {

    /**
     * The primitive long id here and in getWriteLockedMoneyAccount cannot be null, whereas
     * loadMoneyAccount takes a boxed Long.
     */
    MoneyAccount getMoneyAccount(long accountId);

    MoneyAccount loadMoneyAccount(Long accountId);

    MoneyAccount getWriteLockedMoneyAccount(long accountId);

    List<OpenTransaction> getOpenTrasactionsForMerchantAndTransactionId(ApiUser merchant, String providedId);

    FilterResult<MoneyAccount> filterAccounts(String nameQuery, BigDecimal balanceQuery, Operator operatorQuery,
            BaseFilter filter, boolean loadCustomers);

    List<MoneyAccount> getMoneyAccounts(Collection<Long> accountIds);

    List<Debt> getAccountDebts(MoneyAccount account);

    int getMoneyAccountsSize();

    List<MoneyAccount> getAllActiveMoneyAccounts();

    MoneyAccount findMoneyAccountByName(String name);

    List<MoneyAccount> findAccountsByName(String name);

    List<Reservation> getOpenReservationsCreatedBefore(DateTime day, int limit);
    BigDecimal getTotalBalanceOfAllPersonalAccounts();

    List<OpenTransaction> getEmptyOpenTransactionsCreatedBefore(DateTime dateTime, int max);

    OpenTransaction getOpenTransaction(Long transactionId);
}
