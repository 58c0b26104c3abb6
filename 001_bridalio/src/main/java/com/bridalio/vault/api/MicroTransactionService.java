/*
 * Declares operations for holding amounts against a merchant account's transaction, then settling
 * or cancelling them; each change returns an OperationResult.
 */
package com.bridalio.vault.api;

import com.bridalio.vault.engine.OperationResult;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;

public interface MicroTransactionService {
    /**
     * Only method here that declares a checked exception, raised for an unknown transaction.
     */
    BigDecimal getReservedAmount(String transactionId, Long merchantAccountId) throws TransactionNotFoundException;

    OperationResult reserve(String customerGuid, String userId, Long merchantAccountId,
        String transactionId, String reservationId, BigDecimal amount, String description,
        Metadata metadata);

    OperationResult settle(String userId, Long merchantAccountId,
        String transactionId, BigDecimal settlementAmount, String description, Metadata metadata);

    OperationResult cancelTransaction(String userId, Long merchantAccountId,
        String transactionId, String description, Metadata metadata);

    /**
     * Targets a single reservation within a transaction and, unlike the other changing calls,
     * takes no user id.
     */
    OperationResult cancelReservation(Long merchantAccountId, String transactionId,
        String reservationId, String description, Metadata metadata);
}
