/*
 * Merchant-scoped lookups: a transaction event by ID and optional event types, an open
 * transaction, one of its reservations, and a date-bounded, filtered search of a customer's open
 * transactions.
 */
package com.bridalio.vault.service.transaction;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.Reservation;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;

import org.joda.time.DateTime;

public interface TransactionService {
    /**
     * Parameter order differs here: transactionId comes before merchantId, while the lookups below
     * take merchantId first.
     */
    CustomerMoneyAccountEvent getTransactionEvent(String transactionId, Long merchantId,
                                                  CustomerMoneyAccountEventType... types);

    OpenTransaction getOpenTransaction(Long merchantId, String transactionId);

    Reservation getReservation(Long merchantId, String transactionId, String reservationId);

    FilterResult<OpenTransaction> findOpenTransactions(String customerGuid, Long merchantId,
                                                       DateTime fromDate, DateTime toDate, BaseFilter filter);
}
