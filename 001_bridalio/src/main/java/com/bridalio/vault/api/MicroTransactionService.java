package com.bridalio.vault.api;

import com.bridalio.vault.engine.OperationResult;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;

public interface MicroTransactionService {
    BigDecimal getReservedAmount(String reservationId, Long merchantId) throws TransactionNotFoundException;

    OperationResult reserve(String reservationId, String customerGuid, Long merchantId,
        String correlationId, String description, BigDecimal amount, String documentType,
        Metadata metadata);

    OperationResult settle(String transactionId, Long merchantId,
        String correlationId, BigDecimal amount, String description, Metadata metadata);

    OperationResult cancelTransaction(String originCorrelationId, Long merchantId,
        String correlationId, String description, Metadata metadata);

    OperationResult cancelReservation(Long merchantId, String reservationId,
        String correlationId, String description, Metadata metadata);
}
