package com.bridalio.vault.service.paymentsystem;

import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.ReservationCancellationRequester;
import com.bridalio.vault.service.transaction.TransactionInfo;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;

/**
 * Payments of merchants (API users) from the customers' virtual and personal accounts.
 */
public interface TransactionProcessingService {

    /**
     * One-step transaction: pays the amount at once.
     */
    TransactionInfo pay(String customerGuid, Long merchantAccountId, String transactionId, BigDecimal amount,
            String description, Metadata metadata);

    /**
     * Adds a reservation of the amount to the (new or open) transaction.
     */
    TransactionInfo microReserve(String customerGuid, String userId, Long merchantAccountId, String transactionId,
            String reservationId, BigDecimal amount, String description, Metadata metadata);

    /**
     * Concludes the open transaction for the final amount and releases the rest of its reservations.
     */
    TransactionInfo settle(String userId, Long merchantAccountId, String transactionId, BigDecimal amount,
            String description, Metadata metadata);

    /**
     * Cancels the open transaction and releases all its reservations.
     */
    TransactionInfo cancelTransaction(String userId, Long merchantAccountId, String transactionId, String description,
            Metadata metadata);

    /**
     * Cancels one reservation of an open transaction and releases its amount.
     */
    TransactionInfo cancelReservation(Long merchantAccountId, String transactionId, String reservationId,
            String description, ReservationCancellationRequester requester, Metadata metadata);

    void settleDebts(String customerGuid, Metadata metadata);

    BigDecimal getPersonalAccountBalance(Customer customer, Metadata metadata);

    boolean supportsRefunds();
}
