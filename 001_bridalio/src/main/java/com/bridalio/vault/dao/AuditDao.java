/*
 * Declares the audit data access for money-account history. It covers concluded transactions and
 * cash desk, reservation, settlement, cancellation, transfer, refund and balance events. Most
 * lookups are keyed by a numeric id or by a merchant id plus a transaction id string. Reads over a
 * time window return a Scroll of CustomerMoneyAccountEvent or a BigDecimal total, and the
 * refundable-transaction query returns a FilterResult shaped by a BaseFilter. The only write,
 * insertUnclosedCashDeskRescord, takes a CashDeskEvent.
 */
package com.bridalio.vault.dao;

import com.bridalio.appinfrastructure.db.Scroll;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.ConcludedTransaction;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.domain.audit.MoneyReservationEvent;
import com.bridalio.vault.domain.audit.MoneyTransferEvent;
import com.bridalio.vault.domain.audit.ReservationCancellationEvent;
import com.bridalio.vault.domain.audit.TransactionCancellationEvent;
import com.bridalio.vault.domain.audit.TransactionRefundEvent;
import com.bridalio.vault.domain.audit.TransactionSettlementEvent;
import com.bridalio.vault.domain.balancemanagement.BalanceDecreaseEvent;
import com.bridalio.vault.domain.balancemanagement.BalanceIncreaseEvent;
import com.bridalio.vault.domain.balancemanagement.BalanceResetEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskDepositEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskRefundEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskWithdrawalEvent;
import com.bridalio.vault.domain.spm.audit.SpmDepositEvent;
import com.bridalio.vault.paymentgateway.PaymentGatewayDepositEvent;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.DateTime;

public interface AuditDao extends BaseDao {

    ConcludedTransaction getConcludedTransaction(long id);
    /**
     * Looks up the same kind of record as the method above, but by merchant id plus transaction id
     * string instead of the numeric id.
     */
    ConcludedTransaction getConcludedTransactionForMerchantIdAndTransactionId(final Long merchantId, final String transactionId);
    CashDeskDepositEvent getCashDeskDepositEvent(long id);
    CashDeskWithdrawalEvent getCashDeskWithdrawalEvent(long id);
    CashDeskRefundEvent getCashDeskRefundEvent(long id);
    TransactionRefundEvent loadTransactionRefundEvent(long id);
    /**
     * Narrows by customer id, calling ApiUser, a from/to window and a reference id, then applies
     * the BaseFilter and wraps the matching ConcludedTransaction rows in a FilterResult.
     */
    FilterResult<ConcludedTransaction> getRefundableTransactions(long customerId, ApiUser apiUser, DateTime from, DateTime to, String referenceId, BaseFilter filter);
    BigDecimal getSumOfBalanceChanges(ConcludedTransaction originalTransaction);

    CustomerMoneyAccountEvent getMoneyAccountTransactionEvent(long id, String requestId);
    /**
     * Returns every reservation event for the merchant account and transaction as a list. The
     * method below narrows this to one reservation id and to non-cancelled events, and returns a
     * single event.
     */
    List<MoneyReservationEvent> getMoneyReservationEvents(final Long merchantAccountId, final String transactionId);

    MoneyReservationEvent getNonCancelledMoneyReservationEvent(Long merchantAccountId, String transactionId, String reservationId);

    TransactionSettlementEvent getTransactionSettlementEvent(final Long merchantAccountId, final String transactionId);

    TransactionCancellationEvent getTransactionCancellationEvent(final Long merchantAccountId, final String transactionId);

    MoneyTransferEvent getMoneyTransferEvent(final Long merchantAccountId, final String transactionId);

    ReservationCancellationEvent getLastReservationCancellationEvent(final Long merchantAccountId, final String transactionId, final String reservationId);

    List<TransactionRefundEvent> getRefundsForConcludedTransaction(ConcludedTransaction transaction);

    SpmDepositEvent getSpmDepositEventForRechargingSession(long sessionId);

    /**
     * The varargs eventTypes limit the lookup to the listed CustomerMoneyAccountEventType values,
     * and a call without types passes a zero-length array. Unlike most methods here, transactionId
     * comes before the merchant id.
     */
    CustomerMoneyAccountEvent getTransactionEvent(String transactionId, Long orderingMerchant, CustomerMoneyAccountEventType... eventTypes);

	TransactionRefundEvent getRefundEventFor(Long merchantId, String transactionId);

	BalanceIncreaseEvent getBalanceIncreaseEvent(Long merchantId, String transactionId);

	BalanceDecreaseEvent getBalanceDecreaseEvent(Long merchantId, String transactionId);

	MoneyReservationEvent getMoneyReservationEvent(Long reservationEventId);

    PaymentGatewayDepositEvent getPaymentGatewayDeposit(String depositId);

    /**
     * These overloads differ only in the Customer argument. Both return a Scroll rather than a
     * List, so callers iterate the results instead of receiving them as one list.
     */
    Scroll<CustomerMoneyAccountEvent> getAllMoneyAccountEvents(Customer customer, DateTime from, DateTime to);
    Scroll<CustomerMoneyAccountEvent> getAllMoneyAccountEvents(DateTime from, DateTime to);

    /**
     * Reduces events in the window to a single BigDecimal, with or without a customer, like the
     * getAllMoneyAccountEvents overloads above. The two decrease overloads below follow the same
     * pattern.
     */
    BigDecimal getPersonalAmountIncreaseEvents(Customer customer, DateTime from, DateTime to);
    BigDecimal getPersonalAmountIncreaseEvents(DateTime from, DateTime to);

    BigDecimal getPersonalAmountDecreaseEvents(Customer customer, DateTime from, DateTime to);
    BigDecimal getPersonalAmountDecreaseEvents(DateTime from, DateTime to);

	BalanceResetEvent getBalanceResetEvent(Long merchantAccountId, String transactionId);

    void insertUnclosedCashDeskRescord(final CashDeskEvent cashDeskEvent);
}
