package com.bridalio.vault.service.paymentsystem;

import com.bridalio.vault.domain.BalanceInfo;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.PersonalMoneyAccount;
import com.bridalio.vault.domain.Reservation;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;

/**
 * Operations on a customer's personal money account. The supports* methods report which optional
 * operations are available.
 */
public interface PersonalAccountService {

    /**
     * Get information about account's balance
     */
    BalanceInfo getBalanceInfo(PersonalMoneyAccount account, Metadata metadata);

    /**
     * Pay reserved transaction
     */
    void pay(PersonalMoneyAccount account, String uniqueProductIdentifier, BigDecimal price,
            String transactionResultUserMessage, Metadata metadata);

    /**
     * Reserve amount on customers personal money account
     */
    void reserve(PersonalMoneyAccount account, String uniqueAccountNumber, String transactionResultUserMessage, BigDecimal price,
            String description, Metadata metadata);

    /**
     * Settle amount on customers personal money account with existing blocked transaction
     */
    void settle(PersonalMoneyAccount account, OpenTransaction openTransaction, BigDecimal finalPrice,
            String transactionResultUserMessage, Metadata metadata);

    /**
     * Cancel the reservation of a blocked transaction, unreserve the blocked money
     */
    void cancelTransaction(PersonalMoneyAccount account, OpenTransaction openTransaction, String transactionResultUserMessage, Metadata metadata);

    /**
     * Cancel the reservation, unreserve the blocked money
     */
    void cancelReservation(PersonalMoneyAccount account, Reservation reservation, String transactionResultUserMessage, Metadata metadata);

    /**
     * Handle the situation when a new Debt was created
     */
    void onDebtCreated(Customer customer);

    /**
     * Refund amount on customers personal money account
     */
    void refund(PersonalMoneyAccount account, String uniqueAccountNumber, String transactionResultUserMessage, BigDecimal incentive,
            String description, Metadata metadata);

    /**
     * Withdraws the amount from the personal account.
     *
     * @param account the account from which to withdraw
     * @param amount  the requested withdrawal amount
     */
    void withdraw(PersonalMoneyAccount account, BigDecimal amount, Channel channel, String referenceNumber, String description, Metadata metadata);

    /**
     * Counterpart of withdraw: adds the amount to the account through the given channel.
     */
    void deposit(PersonalMoneyAccount account, BigDecimal amount, Channel channel, String referenceNumber, String description, Metadata metadata);

    /**
     * Reduces the debt by the given amount.
     *
     * @param account the account from which the money will be taken
     * @param amount  the requested amount to settle debt
     */
    BigDecimal settleDebt(PersonalMoneyAccount account, BigDecimal amount, Metadata metadata);

    /**
     * Check to make before a deposit. It is true when adding the amount would take the customer
     * over the maximum allowed.
     */
    boolean depositWillExceedMaximumLimit(Customer customer, BigDecimal amount);

    /**
     * Callers should check these flags before calling deposit, withdraw, settleDebt or refund.
     */
    boolean supportsDeposits();

    boolean supportsWithdrawals();

    boolean supportsDebtSettlement();

    boolean supportsRefunds();

}
