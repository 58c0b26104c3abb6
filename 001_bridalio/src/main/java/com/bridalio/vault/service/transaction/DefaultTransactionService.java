/*
 * Looks up merchant-scoped transaction data, with audit events coming from AuditService and open
 * transactions and reservations from OpenTransactionDao. The single-entity lookups turn a missing
 * result into an error keyed by INVALID_TRANSACTION or INVALID_RESERVATION, so a value is returned
 * only when one was found. The filtered search passes straight through to the DAO. Each public
 * method runs inside the class-level transaction.
 */
package com.bridalio.vault.service.transaction;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.dao.OpenTransactionDao;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.Reservation;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.service.AuditService;
import com.bridalio.vault.util.Validate;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DefaultTransactionService implements TransactionService {

    @Autowired
    private AuditService auditService;

    @Autowired
    private OpenTransactionDao openTransactionDao;

    @Override
    public CustomerMoneyAccountEvent getTransactionEvent(String transactionId, Long merchantId,
                                                         CustomerMoneyAccountEventType... types) {
        // The types varargs narrows which event types match; calling with none passes an empty
        // array on to the audit service.
        CustomerMoneyAccountEvent event = auditService.getTransactionEvent(transactionId, merchantId, types);

        validateTransactionEvent(event, transactionId, merchantId);

        return event;
    }

    private void validateTransactionEvent(CustomerMoneyAccountEvent event, String transactionId, Long merchantId) {
        // Validate.notNull rejects a null event with INVALID_TRANSACTION, filling the message with
        // the transaction ID (%s) and then the merchant ID (%d).
        Validate.notNull(event, ErrorMessageKey.INVALID_TRANSACTION,
                "No transaction for transaction ID [%s] and API user ID [%d].", transactionId, merchantId);
    }

    @Override
    public OpenTransaction getOpenTransaction(Long merchantId, String transactionId) {
        OpenTransaction openTransaction = openTransactionDao.getOpenTransaction(merchantId, transactionId);
        if (openTransaction == null) {
            // Arguments after the error key follow the template order: transaction ID, then
            // merchant ID.
            throw new EntityNotFoundException("OpenTransaction id [%s] for merchant id [%d] not found",
                    ErrorMessageKey.INVALID_TRANSACTION, transactionId, merchantId);
        }
        return openTransaction;
    }

    @Override
    public Reservation getReservation(Long merchantId, String transactionId, String reservationId) {
        Reservation reservation = openTransactionDao.getReservation(merchantId, transactionId, reservationId);
        if (reservation == null) {
            // Arguments follow the template order: reservation ID, transaction ID, merchant ID.
            throw new EntityNotFoundException("Reservation id [%s] of transaction id [%s] for merchant id [%d] not found",
                    ErrorMessageKey.INVALID_RESERVATION, reservationId, transactionId, merchantId);
        }
        return reservation;
    }

    @Override
    public FilterResult<OpenTransaction> findOpenTransactions(String customerGuid, Long merchantId,
                                                              DateTime fromDate, DateTime toDate, BaseFilter filter) {
        // Results are returned exactly as the DAO gives them, with no not-found check.
        return openTransactionDao.findOpenTransactions(customerGuid, merchantId, fromDate, toDate, filter);
    }
}
