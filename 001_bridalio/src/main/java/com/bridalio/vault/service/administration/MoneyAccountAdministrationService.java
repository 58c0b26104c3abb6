/*
 * Contract for administering money accounts: a personal account is created for a customer and
 * later updated with a payment provider account id and a minimum balance.
 */
package com.bridalio.vault.service.administration;

import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.MoneyAccount;
import com.bridalio.vault.domain.PersonalMoneyAccount;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.List;

public interface MoneyAccountAdministrationService {

    PersonalMoneyAccount createPersonalMoneyAccount(Customer customer, String paymentProviderAccountId, BigDecimal minimumBalance);

    void updatePersonalMoneyAccount(PersonalMoneyAccount moneyAccount, String paymentProviderAccountId, BigDecimal minimumBalance);

    /**
     * Returns the general MoneyAccount type, not only personal accounts.
     */
    MoneyAccount getMoneyAccount(long accountId);

    /**
     * Cancels a batch of transactions by id, with one Metadata value for the whole batch.
     */
    void cancelOpenTransactions(List<Long> transactionIds, Metadata metadata);
}
