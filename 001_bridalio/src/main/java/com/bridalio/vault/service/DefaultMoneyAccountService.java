package com.bridalio.vault.service;

import com.bridalio.vault.dao.MoneyAccountDao;
import com.bridalio.vault.domain.MoneyAccount;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.Reservation;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.util.Validate;

import java.util.List;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The MoneyAccount service layer implementation.
 */
@Service()
@Transactional
public class DefaultMoneyAccountService implements MoneyAccountService {

    @Autowired
    private MoneyAccountDao moneyAccountDao;

    /**
     * @param moneyAccountId the money account's id
     * @return the money account
     * @throws com.bridalio.vault.exception.EntityNotFoundException
     */
    @Override
    @Transactional(readOnly = true)
    public MoneyAccount getMoneyAccount(long moneyAccountId) {
        MoneyAccount moneyAccount = moneyAccountDao.getMoneyAccount(moneyAccountId);
        if (moneyAccount == null) {
            throw new EntityNotFoundException("MoneyAccount with id [%d] does not exist", ErrorMessageKey.INVALID_MONEY_ACCOUNT_ID, moneyAccountId);
        }
        return moneyAccount;
    }

    /**
     * Returns a list of accounts that match the given query.
     * @param query the query to search for the account
     * @return accounts list
     */
    @Override
    public List<MoneyAccount> suggestAccounts(String query) {
        Validate.notNull(query, "'query' cannot be null");

        return moneyAccountDao.findAccountsByName(query);
    }

    @Override
    public MoneyAccount getAccountByName(String accountName) {
        return moneyAccountDao.findMoneyAccountByName(accountName);
    }

    /**
     * @param date time limit
     * @param count maximum count of results
     * @return list of open reservations created before the given date
     */
    @Override
    @Transactional(readOnly = true)
    public List<Reservation> getOpenReservationsCreatedBefore(DateTime date, int count) {
        return moneyAccountDao.getOpenReservationsCreatedBefore(date, count);
    }

    /**
     * @param expirationCheckDeadline time limit
     * @param count maximum count of results
     * @return the list of empty open transactions created before the given date
     */
    @Override
    public List<OpenTransaction> getEmptyOpenTransactionsCreatedBefore(DateTime expirationCheckDeadline, int count) {
        return moneyAccountDao.getEmptyOpenTransactionsCreatedBefore(expirationCheckDeadline, count);
    }
}
