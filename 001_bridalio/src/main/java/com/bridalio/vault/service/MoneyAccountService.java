package com.bridalio.vault.service;

import com.bridalio.vault.domain.MoneyAccount;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.Reservation;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The class MoneyAccountService provides services on money accounts.
 */
public interface MoneyAccountService {

    /**
     * @param moneyAccountId the money account's id
     * @return the money account
     * @throws com.bridalio.vault.exception.EntityNotFoundException
     */
    MoneyAccount getMoneyAccount(long moneyAccountId);

    /**
     * Returns a list of accounts that match some part of their name.
     * @param query the query to search for the account
     * @return accounts list
     */
    List<MoneyAccount> suggestAccounts(String query);

    MoneyAccount getAccountByName(String accountName);

    /**
     * @param date time limit
     * @param count maximum count of results
     * @return list of open reservations created before the given date
     */
    List<Reservation> getOpenReservationsCreatedBefore(DateTime date, int count);

    /**
     * @param expirationCheckDeadline time limit
     * @param count maximum count of results
     * @return the list of empty open transactions created before the given date
     */
    List<OpenTransaction> getEmptyOpenTransactionsCreatedBefore(DateTime expirationCheckDeadline, int count);
}
