/*
 * Runs the merchant-facing flows for a customer: direct payment, reservations grouped under an
 * open transaction, settlement or cancellation of that transaction, and cancellation of single
 * reservations. Each flow looks for an earlier audit event with the same merchant and ids and
 * returns DUPLICATE_REQUEST_OK with it, so a repeated request moves no money again. Amounts are
 * split between the customer's virtual account for the merchant, which is used first, and the
 * personal account, which is changed only through personalAccountService. Every flow saves its
 * audit event and flushes before building the TransactionInfo; pay and settle also register any
 * uncovered debt.
 */
package com.bridalio.vault.service.paymentsystem;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.dao.AuditDao;
import com.bridalio.vault.dao.OpenTransactionDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.PersonalMoneyAccount;
import com.bridalio.vault.domain.Reservation;
import com.bridalio.vault.domain.TransactionOverdrawStrategy;
import com.bridalio.vault.domain.VirtualMoneyAccount;
import com.bridalio.vault.domain.audit.ConcludedTransaction;
import com.bridalio.vault.domain.audit.MoneyReservationEvent;
import com.bridalio.vault.domain.audit.MoneyTransferEvent;
import com.bridalio.vault.domain.audit.ReservationCancellationEvent;
import com.bridalio.vault.domain.audit.ReservationCancellationRequester;
import com.bridalio.vault.domain.audit.TransactionCancellationEvent;
import com.bridalio.vault.domain.audit.TransactionSettlementEvent;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.TransactionProcessingException;
import com.bridalio.vault.service.transaction.InsufficientBalanceException;
import com.bridalio.vault.service.transaction.TransactionInfo;
import com.bridalio.vault.util.TaxUtil;
import com.bridalio.vault.util.configuration.ConfigurationProperties;
import com.bridalio.vault.util.transaction.TransactionWithTimeout;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.bridalio.vault.domain.CustomerState.ENABLED;
import static com.bridalio.vault.exception.ErrorMessageKey.AMOUNT_TOO_LOW;
import static com.bridalio.vault.exception.ErrorMessageKey.CANCELLED_TRANSACTION;
import static com.bridalio.vault.exception.ErrorMessageKey.DUPLICATE_TRANSACTION_ID;
import static com.bridalio.vault.exception.ErrorMessageKey.INVALID_RESERVATION;
import static com.bridalio.vault.exception.ErrorMessageKey.INVALID_STATE;
import static com.bridalio.vault.exception.ErrorMessageKey.INVALID_TRANSACTION;
import static com.bridalio.vault.exception.ErrorMessageKey.INVALID_VALUE;
import static com.bridalio.vault.exception.ErrorMessageKey.OVERDRAW_FORBIDDEN;
import static com.bridalio.vault.exception.ErrorMessageKey.SETTLED_TRANSACTION;
import static com.bridalio.vault.service.transaction.TransactionInfo.TransactionStatus.DUPLICATE_REQUEST_OK;
import static com.bridalio.vault.service.transaction.TransactionInfo.TransactionStatus.SUCCESS;
import static com.bridalio.vault.util.DateUtil.nowUtc;
import static com.bridalio.vault.util.Validate.isTrue;
import static com.bridalio.vault.util.Validate.notBlank;
import static com.bridalio.vault.util.Validate.notNull;
import static java.math.BigDecimal.ZERO;

/**
 * Payments take the merchant's virtual account of the customer first, then the personal account.
 * A settlement above the reserved amount follows the configured {@link TransactionOverdrawStrategy}:
 * refused, allowed while the balances cover it, or allowed with the uncovered part registered as a debt.
 */
@Service
@TransactionWithTimeout
public class DefaultTransactionProcessingService extends BaseCustomerBalanceChangeService implements TransactionProcessingService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultTransactionProcessingService.class);

    @Autowired
    private AuditDao auditDao;
    @Autowired
    private OpenTransactionDao openTransactionDao;
    /**
     * Records the part of a payment or settlement that the balances could not cover.
     */
    @Autowired
    private DebtRegistrationService debtRegistrationService;
    @Autowired
    private ConfigurationService configuration;
    @Autowired
    private TaxUtil taxUtil;

    @Override
    public TransactionInfo pay(String customerGuid, Long merchantAccountId, String transactionId, BigDecimal amount,
            String description, Metadata metadata) {
        // Null or non-positive amounts and a blank transaction id are rejected before any lookup.
        validatePositiveAmount(amount);
        notBlank(transactionId, "transactionId cannot be blank");
        ApiUser merchant = getMerchantAccount(merchantAccountId);

        // A repeated payment with the same merchant and transaction id returns the earlier event
        // as DUPLICATE_REQUEST_OK, without charging again.
        MoneyTransferEvent previous = auditDao.getMoneyTransferEvent(merchantAccountId, transactionId);
        if (previous != null) {
            return TransactionInfo.of(DUPLICATE_REQUEST_OK, previous.getId(), transactionId, previous.getDate());
        }
        validateNotConcluded(merchantAccountId, transactionId);
        // An id that already has an open transaction, built by microReserve reservations, is
        // refused as DUPLICATE_TRANSACTION_ID rather than paid directly.
        if (openTransactionDao.getOpenTransaction(merchantAccountId, transactionId) != null) {
            throw new TransactionProcessingException("Transaction [%s] of API user [%s] is already open",
                    DUPLICATE_TRANSACTION_ID, transactionId, merchantAccountId);
        }

        // Only ENABLED customers can pay. The virtual account may be null, which virtualBalance
        // treats as a zero balance.
        Customer customer = getEnabledCustomer(customerGuid);
        PersonalMoneyAccount personalAccount = getLockedPersonalAccount(customer);
        VirtualMoneyAccount virtualAccount = getLockedVirtualAccount(customer, merchant);

        // The virtual account covers as much as its balance allows, ignoring a negative balance,
        // and the personal account covers the rest. Amount 10 with virtual balance 4 gives virtual
        // 4 and personal 6; a virtual balance of −3 gives virtual 0 and personal 10.
        BigDecimal virtualAmount = amount.min(virtualBalance(virtualAccount).max(ZERO));
        BigDecimal personalAmount = amount.subtract(virtualAmount);
        BigDecimal debt = ZERO;
        // Under REGISTER_DEBT, whatever the personal available balance cannot cover becomes debt:
        // personal 6 with 2 available gives debt 4 and charges 2. Under other strategies, the full
        // personal part goes to personalAccountService.pay, which decides whether it can be
        // charged.
        if (overdrawStrategy() == TransactionOverdrawStrategy.REGISTER_DEBT) {
            debt = personalAmount.subtract(personalAccount.getAvailableBalance().max(ZERO)).max(ZERO);
            personalAmount = personalAmount.subtract(debt);
        }
        // Zero parts are skipped, so neither account is touched for an amount of 0.
        if (personalAmount.signum() > 0) {
            personalAccountService.pay(personalAccount, transactionId, personalAmount, description, metadata);
        }
        if (virtualAmount.signum() > 0) {
            virtualAccount.decreaseBalance(virtualAmount);
        }

        // The event records both parts, the tax on the full amount, and the balances after the
        // change. virtualBalanceOrNull stores null rather than zero when there is no virtual
        // account.
        MoneyTransferEvent event = MoneyTransferEvent.of(customer, merchant, nowUtc(), description, transactionId,
                virtualAmount, personalAmount, taxUtil.countTax(amount), personalAccount.getBalance(),
                virtualBalanceOrNull(virtualAccount));
        auditService.save(event, metadata);
        // Runs after the event is saved, because the saved event is passed along with the debt.
        registerDebt(customer, debt, event, metadata);
        // Pending writes are flushed before the event's id and date go into the result.
        auditDao.flush();

        LOGGER.info("Paid transaction [{}] of API user [{}] by customer [{}]: virtual [{}], personal [{}], debt [{}]",
                transactionId, merchantAccountId, customer.getGuid(), virtualAmount, personalAmount, debt);
        return TransactionInfo.of(SUCCESS, event.getId(), transactionId, event.getDate());
    }

    @Override
    public TransactionInfo microReserve(String customerGuid, String userId, Long merchantAccountId, String transactionId,
            String reservationId, BigDecimal amount, String description, Metadata metadata) {
        validatePositiveAmount(amount);
        notBlank(transactionId, "transactionId cannot be blank");
        notBlank(reservationId, "reservationId cannot be blank");
        ApiUser merchant = getMerchantAccount(merchantAccountId);
        // A reservation adds to an open transaction, so its id must not belong to a transaction
        // that is settled, cancelled or already paid directly.
        validateNotConcluded(merchantAccountId, transactionId);
        if (auditDao.getMoneyTransferEvent(merchantAccountId, transactionId) != null) {
            throw new TransactionProcessingException("Transaction [%s] of API user [%s] has already been paid",
                    DUPLICATE_TRANSACTION_ID, transactionId, merchantAccountId);
        }

        // A repeat is matched on merchant, transaction id and reservation id together.
        MoneyReservationEvent previous = auditDao.getNonCancelledMoneyReservationEvent(merchantAccountId, transactionId, reservationId);
        if (previous != null) {
            return TransactionInfo.of(DUPLICATE_REQUEST_OK, previous.getId(), transactionId, reservationId, previous.getDate());
        }

        Customer customer = getEnabledCustomer(customerGuid);
        // The first reservation creates the open transaction and adds it to the customer's list,
        // which removeCustomers checks. Later reservations reuse it and must come from the same
        // customer, otherwise INVALID_TRANSACTION is thrown.
        OpenTransaction openTransaction = openTransactionDao.getOpenTransaction(merchantAccountId, transactionId);
        if (openTransaction == null) {
            openTransaction = OpenTransaction.of(customer, merchant, transactionId);
            openTransactionDao.save(openTransaction);
            customer.getOpenTransactions().add(openTransaction);
        } else {
            isTrue(openTransaction.getCustomer().getId().equals(customer.getId()), INVALID_TRANSACTION,
                    "Transaction [%s] of API user [%s] belongs to another customer", transactionId, merchantAccountId);
        }

        PersonalMoneyAccount personalAccount = getLockedPersonalAccount(customer);
        VirtualMoneyAccount virtualAccount = getLockedVirtualAccount(customer, merchant);

        // Split as in pay, but there is no debt path: the whole personal part is passed to
        // reserve.
        BigDecimal virtualAmount = amount.min(virtualBalance(virtualAccount).max(ZERO));
        BigDecimal personalAmount = amount.subtract(virtualAmount);
        if (personalAmount.signum() > 0) {
            personalAccountService.reserve(personalAccount, transactionId, description, personalAmount, description, metadata);
        }
        if (virtualAmount.signum() > 0) {
            virtualAccount.decreaseBalance(virtualAmount);
        }
        // The Reservation keeps the virtual and personal parts separately, so cancelReservation
        // can give back exactly those amounts.
        openTransactionDao.save(Reservation.of(openTransaction, virtualAmount, personalAmount, reservationId));

        MoneyReservationEvent event = MoneyReservationEvent.of(customer, userId, merchant, transactionId, reservationId,
                virtualAmount, personalAmount, nowUtc(), description);
        auditService.save(event, metadata);
        auditDao.flush();

        LOGGER.info("Reserved [{}] as reservation [{}] of transaction [{}] of API user [{}] for customer [{}]",
                amount, reservationId, transactionId, merchantAccountId, customer.getGuid());
        return TransactionInfo.of(SUCCESS, event.getId(), transactionId, reservationId, event.getDate());
    }

    @Override
    public TransactionInfo settle(String userId, Long merchantAccountId, String transactionId, BigDecimal amount,
            String description, Metadata metadata) {
        // Zero is allowed here, unlike in pay and microReserve: settling for 0 charges nothing,
        // and the reserved amounts are handed back.
        notNull(amount, "amount cannot be null");
        isTrue(amount.signum() >= 0, INVALID_VALUE, "amount cannot be negative [%s]", amount);
        ApiUser merchant = getMerchantAccount(merchantAccountId);

        // This replay check must come before validateNotConcluded, which would otherwise reject a
        // repeated settlement as SETTLED_TRANSACTION.
        TransactionSettlementEvent previous = auditDao.getTransactionSettlementEvent(merchantAccountId, transactionId);
        if (previous != null) {
            return TransactionInfo.of(DUPLICATE_REQUEST_OK, previous.getId(), transactionId, previous.getDate());
        }
        validateNotConcluded(merchantAccountId, transactionId);
        // The customer comes from the open transaction, so the request carries no customer id.
        OpenTransaction openTransaction = getOpenTransaction(merchantAccountId, transactionId);
        Customer customer = openTransaction.getCustomer();
        PersonalMoneyAccount personalAccount = getLockedPersonalAccount(customer);
        VirtualMoneyAccount virtualAccount = getLockedVirtualAccount(customer, merchant);

        BigDecimal reservedVirtualAmount = openTransaction.getReservedVirtualAmount();
        // The reserved virtual part is used first, up to the final amount: reserved virtual 4 with
        // amount 3 gives virtual 3 and personal 0.
        BigDecimal virtualAmount = amount.min(reservedVirtualAmount);
        BigDecimal debt = ZERO;
        // A positive difference between the final amount and the open transaction's amount is an
        // overdraw; for example, 10 reserved and 12 settled gives an overdraw of 2.
        BigDecimal overdraw = amount.subtract(openTransaction.getAmount());
        if (overdraw.signum() > 0) {
            TransactionOverdrawStrategy strategy = overdrawStrategy();
            // DENY_OVERDRAW refuses any amount above the reservation before any balance is read.
            if (strategy == TransactionOverdrawStrategy.DENY_OVERDRAW) {
                throw new TransactionProcessingException(
                        "Settlement of transaction [%s] of API user [%s] exceeds the reserved amount by [%s]",
                        OVERDRAW_FORBIDDEN, transactionId, merchantAccountId, overdraw);
            }
            // The overdraw is taken from the current virtual balance first, then from the personal
            // available balance, and any remainder is debt. An overdraw of 2 with virtual balance
            // 1 and personal available 0 adds 1 to the virtual part and gives debt 1.
            BigDecimal overdrawFromVirtual = overdraw.min(virtualBalance(virtualAccount).max(ZERO));
            virtualAmount = virtualAmount.add(overdrawFromVirtual);
            debt = overdraw.subtract(overdrawFromVirtual).subtract(personalAccount.getAvailableBalance().max(ZERO)).max(ZERO);
            // ALLOW_OVERDRAW_FOR_SUFFICIENT_BALANCE refuses the settlement if any debt would
            // remain; any other strategy that reaches here lets the debt through.
            if (debt.signum() > 0 && strategy == TransactionOverdrawStrategy.ALLOW_OVERDRAW_FOR_SUFFICIENT_BALANCE) {
                throw new InsufficientBalanceException(
                        "Settlement of transaction [%s] of API user [%s] exceeds the reserved amount by [%s] and the balance by [%s]",
                        transactionId, merchantAccountId, overdraw, debt);
            }
        }
        // The personal part is whatever remains after the virtual part and the debt: amount 12,
        // virtual 5 and debt 1 give personal 6.
        BigDecimal personalAmount = amount.subtract(virtualAmount).subtract(debt);

        if (virtualAccount != null) {
            // The reserved virtual amount is returned and the final virtual part charged, so with
            // 4 reserved and a final virtual part of 5, the virtual balance drops by 1 more.
            virtualAccount.increaseBalance(reservedVirtualAmount);
            virtualAccount.decreaseBalance(virtualAmount);
        }
        // Receives the open transaction, whose reserved personal amount is given back, and the
        // final personal part to charge.
        personalAccountService.settle(personalAccount, openTransaction, personalAmount, description, metadata);
        // Cleared from both the customer and the store; after this, later pay, microReserve or
        // cancelTransaction calls with this id are stopped by the settlement event.
        removeOpenTransaction(customer, openTransaction);

        TransactionSettlementEvent event = TransactionSettlementEvent.of(customer, merchant, nowUtc(), description,
                transactionId, virtualAmount, personalAmount, debt, taxUtil.countTax(amount), personalAccount.getBalance(),
                virtualBalanceOrNull(virtualAccount));
        auditService.save(event, metadata);
        registerDebt(customer, debt, event, metadata);
        auditDao.flush();

        LOGGER.info("Settled transaction [{}] of API user [{}] for customer [{}]: virtual [{}], personal [{}], debt [{}]",
                transactionId, merchantAccountId, customer.getGuid(), virtualAmount, personalAmount, debt);
        return TransactionInfo.of(SUCCESS, event.getId(), transactionId, event.getDate());
    }

    @Override
    public TransactionInfo cancelTransaction(String userId, Long merchantAccountId, String transactionId, String description,
            Metadata metadata) {
        ApiUser merchant = getMerchantAccount(merchantAccountId);

        // The replay check comes before validateNotConcluded, which would otherwise reject a
        // repeated cancellation as CANCELLED_TRANSACTION.
        TransactionCancellationEvent previous = auditDao.getTransactionCancellationEvent(merchantAccountId, transactionId);
        if (previous != null) {
            return TransactionInfo.of(DUPLICATE_REQUEST_OK, previous.getId(), transactionId, previous.getDate());
        }
        validateNotConcluded(merchantAccountId, transactionId);
        OpenTransaction openTransaction = getOpenTransaction(merchantAccountId, transactionId);
        Customer customer = openTransaction.getCustomer();
        PersonalMoneyAccount personalAccount = getLockedPersonalAccount(customer);
        VirtualMoneyAccount virtualAccount = getLockedVirtualAccount(customer, merchant);

        // Cancellation gives back the reserved virtual amount of the whole transaction, and
        // personalAccountService gives back the reserved personal amount; no debt can arise.
        if (virtualAccount != null) {
            virtualAccount.increaseBalance(openTransaction.getReservedVirtualAmount());
        }
        personalAccountService.cancelTransaction(personalAccount, openTransaction, description, metadata);
        removeOpenTransaction(customer, openTransaction);

        TransactionCancellationEvent event = TransactionCancellationEvent.of(customer, userId, merchant, nowUtc(),
                description, transactionId);
        auditService.save(event, metadata);
        auditDao.flush();

        LOGGER.info("Cancelled transaction [{}] of API user [{}] for customer [{}]", transactionId, merchantAccountId, customer.getGuid());
        return TransactionInfo.of(SUCCESS, event.getId(), transactionId, event.getDate());
    }

    @Override
    public TransactionInfo cancelReservation(Long merchantAccountId, String transactionId, String reservationId,
            String description, ReservationCancellationRequester requester, Metadata metadata) {
        ApiUser merchant = getMerchantAccount(merchantAccountId);

        Reservation reservation = openTransactionDao.getReservation(merchantAccountId, transactionId, reservationId);
        // A missing reservation is either already cancelled, answered as DUPLICATE_REQUEST_OK from
        // the last cancellation event, or unknown, which throws EntityNotFoundException.
        if (reservation == null) {
            ReservationCancellationEvent previous =
                    auditDao.getLastReservationCancellationEvent(merchantAccountId, transactionId, reservationId);
            if (previous != null) {
                return TransactionInfo.of(DUPLICATE_REQUEST_OK, previous.getId(), transactionId, reservationId, previous.getDate());
            }
            throw new EntityNotFoundException("Reservation id [%s] of transaction id [%s] for merchant id [%s] not found",
                    INVALID_RESERVATION, reservationId, transactionId, merchantAccountId);
        }
        OpenTransaction openTransaction = reservation.getOpenTransaction();
        Customer customer = openTransaction.getCustomer();
        PersonalMoneyAccount personalAccount = getLockedPersonalAccount(customer);
        VirtualMoneyAccount virtualAccount = getLockedVirtualAccount(customer, merchant);

        // Only this reservation's own virtual and personal amounts are given back; no settled or
        // cancelled check is made in this flow.
        if (virtualAccount != null) {
            virtualAccount.increaseBalance(reservation.getVirtualAmount());
        }
        personalAccountService.cancelReservation(personalAccount, reservation, description, metadata);
        // Looked up before the cancellation event is saved, because the cancellation event is
        // built from it.
        MoneyReservationEvent reservationEvent =
                auditDao.getNonCancelledMoneyReservationEvent(merchantAccountId, transactionId, reservationId);
        // The reservation is removed from the open transaction's collection and deleted, while the
        // open transaction itself is left in place even if no reservations remain.
        openTransaction.getReservations().remove(reservation);
        openTransactionDao.delete(reservation);

        ReservationCancellationEvent event = ReservationCancellationEvent.of(reservationEvent, nowUtc(), description, requester);
        auditService.save(event, metadata);
        auditDao.flush();

        LOGGER.info("Cancelled reservation [{}] of transaction [{}] of API user [{}] requested by [{}]",
                reservationId, transactionId, merchantAccountId, requester);
        return TransactionInfo.of(SUCCESS, event.getId(), transactionId, reservationId, event.getDate());
    }

    @Override
    public void settleDebts(String customerGuid, Metadata metadata) {
        // Resolves the customer by guid and delegates to the Customer overload.
        settleDebts(getCustomer(customerGuid), metadata);
    }

    @Override
    public boolean supportsRefunds() {
        // Refund support is whatever the personal account service reports.
        return personalAccountService.supportsRefunds();
    }

    private void validatePositiveAmount(BigDecimal amount) {
        notNull(amount, "amount cannot be null");
        // Null fails first; zero and negative amounts then fail with AMOUNT_TOO_LOW.
        isTrue(amount.signum() > 0, AMOUNT_TOO_LOW, "amount must be > 0");
    }

    private Customer getEnabledCustomer(String customerGuid) {
        Customer customer = getCustomer(customerGuid);
        // Any state other than ENABLED is rejected with INVALID_STATE, and both the expected and
        // the actual state go into the message.
        isTrue(customer.getState() == ENABLED, INVALID_STATE,
                "customer is in invalid state. expected [%s], actual [%s]", ENABLED, customer.getState());
        return customer;
    }

    private void validateNotConcluded(Long merchantAccountId, String transactionId) {
        // Settlement is checked before cancellation, so an id with both events reports
        // SETTLED_TRANSACTION.
        if (auditDao.getTransactionSettlementEvent(merchantAccountId, transactionId) != null) {
            throw new TransactionProcessingException("Transaction [%s] of API user [%s] has already been settled",
                    SETTLED_TRANSACTION, transactionId, merchantAccountId);
        }
        if (auditDao.getTransactionCancellationEvent(merchantAccountId, transactionId) != null) {
            throw new TransactionProcessingException("Transaction [%s] of API user [%s] has already been cancelled",
                    CANCELLED_TRANSACTION, transactionId, merchantAccountId);
        }
    }

    private OpenTransaction getOpenTransaction(Long merchantAccountId, String transactionId) {
        OpenTransaction openTransaction = openTransactionDao.getOpenTransaction(merchantAccountId, transactionId);
        if (openTransaction == null) {
            throw new EntityNotFoundException("OpenTransaction id [%s] for merchant id [%s] not found",
                    INVALID_TRANSACTION, transactionId, merchantAccountId);
        }
        return openTransaction;
    }

    private void removeOpenTransaction(Customer customer, OpenTransaction openTransaction) {
        // Both the customer's collection and the stored row are cleared, so the customer in memory
        // matches the store within this transaction.
        customer.getOpenTransactions().remove(openTransaction);
        openTransactionDao.delete(openTransaction);
    }

    private void registerDebt(Customer customer, BigDecimal debt, ConcludedTransaction transaction, Metadata metadata) {
        // Zero or negative debt is ignored, so callers can pass the computed debt without checking
        // it first.
        if (debt.signum() > 0) {
            debtRegistrationService.registerDebt(customer, debt, transaction, metadata);
        }
    }

    private TransactionOverdrawStrategy overdrawStrategy() {
        // Read each time pay runs, and in settle only when there is an overdraw.
        return configuration.getProperty(ConfigurationProperties.TRANSACTION_OVERDRAW_STRATEGY);
    }

    private static BigDecimal virtualBalance(VirtualMoneyAccount virtualAccount) {
        // A missing virtual account counts as a zero balance in the split calculations.
        return virtualAccount == null ? ZERO : virtualAccount.getBalance();
    }

    private static BigDecimal virtualBalanceOrNull(VirtualMoneyAccount virtualAccount) {
        return virtualAccount == null ? null : virtualAccount.getBalance();
    }
}
