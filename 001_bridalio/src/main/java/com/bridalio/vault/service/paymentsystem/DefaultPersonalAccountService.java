/*
 * Applies the personal-account side of payments, reservations, settlements, refunds, deposits,
 * withdrawals and debt settlement by changing the PersonalMoneyAccount entity passed in. Charges
 * go through decreaseIfSufficient, which throws InsufficientBalanceException rather than take more
 * than the account allows. Credits, settlement and debt settlement change the balance without that
 * check. Settlement and cancellation give back the amount recorded on the OpenTransaction or
 * Reservation, so they depend on the earlier reserve having taken exactly that personal amount.
 */
package com.bridalio.vault.service.paymentsystem;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.domain.BalanceInfo;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.PersonalMoneyAccount;
import com.bridalio.vault.domain.Reservation;
import com.bridalio.vault.service.scheduling.SchedulingService;
import com.bridalio.vault.service.transaction.InsufficientBalanceException;
import com.bridalio.vault.util.configuration.ConfigurationProperties;
import com.bridalio.vault.util.transaction.TransactionWithTimeout;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The personal money account kept in this program's database: every operation changes the stored balance.
 * The amounts come from {@link TransactionProcessingService} and the deposit services, which write the audit events.
 */
@Service
@TransactionWithTimeout
public class DefaultPersonalAccountService implements PersonalAccountService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultPersonalAccountService.class);

    /**
     * Supplies the maximum account balance used by depositWillExceedMaximumLimit.
     */
    @Autowired
    private ConfigurationService configuration;
    @Autowired
    private SchedulingService schedulingService;

    @Override
    public BalanceInfo getBalanceInfo(PersonalMoneyAccount account, Metadata metadata) {
        // Both figures are read straight from the entity; metadata is not used.
        return new BalanceInfo(account.getBalance(), account.getAvailableBalance());
    }

    @Override
    public void pay(PersonalMoneyAccount account, String uniqueProductIdentifier, BigDecimal price,
            String transactionResultUserMessage, Metadata metadata) {
        // pay, reserve and withdraw share one rule: either the whole amount is taken, or
        // InsufficientBalanceException is thrown before the balance is touched.
        decreaseIfSufficient(account, price, uniqueProductIdentifier);
    }

    @Override
    public void reserve(PersonalMoneyAccount account, String uniqueAccountNumber, String transactionResultUserMessage,
            BigDecimal price, String description, Metadata metadata) {
        decreaseIfSufficient(account, price, uniqueAccountNumber);
    }

    @Override
    public void settle(PersonalMoneyAccount account, OpenTransaction openTransaction, BigDecimal finalPrice,
            String transactionResultUserMessage, Metadata metadata) {
        // The reserved personal amount is returned first and the final price is charged after,
        // with no sufficiency check. With 6 reserved, a final price of 8 gives a net change of −2,
        // and a final price of 4 gives +2.
        account.increaseBalance(openTransaction.getReservedPersonalAmount());
        account.decreaseBalance(finalPrice);
    }

    @Override
    public void cancelTransaction(PersonalMoneyAccount account, OpenTransaction openTransaction,
            String transactionResultUserMessage, Metadata metadata) {
        // Returns the personal amount reserved for the whole open transaction.
        account.increaseBalance(openTransaction.getReservedPersonalAmount());
    }

    @Override
    public void cancelReservation(PersonalMoneyAccount account, Reservation reservation,
            String transactionResultUserMessage, Metadata metadata) {
        // Returns only this reservation's personal part; other reservations of the same
        // transaction stay deducted.
        account.increaseBalance(reservation.getPersonalAmount());
    }

    @Override
    public void onDebtCreated(Customer customer) {
        // Hands the customer to the scheduling service for a debt write-off; the account balance
        // is not changed here.
        schedulingService.scheduleDebtWriteOff(customer, 0);
    }

    @Override
    public void refund(PersonalMoneyAccount account, String uniqueAccountNumber, String transactionResultUserMessage,
            BigDecimal incentive, String description, Metadata metadata) {
        // The incentive is credited without any limit check.
        account.increaseBalance(incentive);
    }

    @Override
    public void withdraw(PersonalMoneyAccount account, BigDecimal amount, Channel channel, String referenceNumber,
            String description, Metadata metadata) {
        decreaseIfSufficient(account, amount, referenceNumber);
    }

    @Override
    public void deposit(PersonalMoneyAccount account, BigDecimal amount, Channel channel, String referenceNumber,
            String description, Metadata metadata) {
        // Not checked against the maximum balance here; depositWillExceedMaximumLimit is a
        // separate query.
        account.increaseBalance(amount);
        LOGGER.debug("Deposited [{}] through [{}] on personal account [id:{}]", amount, channel, account.getId());
    }

    @Override
    public BigDecimal settleDebt(PersonalMoneyAccount account, BigDecimal amount, Metadata metadata) {
        // Takes at most the available balance and never a negative amount. Amount 50 with 30
        // available settles 30, amount 10 settles 10, and a negative available balance or a
        // negative amount settles 0.
        BigDecimal settled = amount.min(account.getAvailableBalance()).max(BigDecimal.ZERO);
        account.decreaseBalance(settled);
        return settled;
    }

    @Override
    public boolean depositWillExceedMaximumLimit(Customer customer, BigDecimal amount) {
        BigDecimal maximumBalance = configuration.getProperty(ConfigurationProperties.MAXIMUM_ACCOUNT_BALANCE);
        // Uses the total balance, not the available one, and only a sum strictly above the limit
        // counts. Balance 900 plus 100 against a limit of 1000 returns false, while plus 101
        // returns true.
        return customer.getPersonalMoneyAccount().getBalance().add(amount).compareTo(maximumBalance) > 0;
    }

    /**
     * All four capability flags are fixed to true for this account.
     */
    @Override
    public boolean supportsDeposits() {
        return true;
    }

    @Override
    public boolean supportsWithdrawals() {
        return true;
    }

    @Override
    public boolean supportsDebtSettlement() {
        return true;
    }

    @Override
    public boolean supportsRefunds() {
        return true;
    }

    private void decreaseIfSufficient(PersonalMoneyAccount account, BigDecimal amount, String reference) {
        // The sufficiency rule itself lives in the entity. The reference (product identifier,
        // account number or reference number, depending on the caller) goes into the message.
        if (!account.hasSufficientBalanceForTransaction(amount)) {
            throw new InsufficientBalanceException(
                    "Insufficient balance on personal account [id:%d] for [%s]: requested [%s], available [%s]",
                    account.getId(), reference, amount, account.getAvailableBalance());
        }
        account.decreaseBalance(amount);
    }
}
