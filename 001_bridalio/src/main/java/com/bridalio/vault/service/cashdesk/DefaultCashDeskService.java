/*
 * Every operator action goes through the same chain: the operator is looked up by GUID and must be
 * ENABLED, then the desk is read with getWriteLockedCashDesk, must not be REMOVED and must be
 * among the operator's assigned desks, and for cash operations it must also be OPEN with that
 * operator as current operator. openCashDesk must therefore come before any deposit, withdrawal,
 * refund, closure or voucher redemption, and closeCashDesk ends that sequence. Operations that
 * move cash change the desk balance in memory and then write it with cashDeskDao.update. Customer,
 * personal balance, virtual account and audit helpers are inherited from
 * BaseCustomerBalanceChangeService.
 */
package com.bridalio.vault.service.cashdesk;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.dao.AuditDao;
import com.bridalio.vault.dao.CashDeskDao;
import com.bridalio.vault.dao.MoneyAccountDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.VirtualMoneyAccount;
import com.bridalio.vault.domain.audit.ConcludedTransaction;
import com.bridalio.vault.domain.audit.TransactionRefundEvent;
import com.bridalio.vault.domain.balancemanagement.BalanceDecreaseEvent;
import com.bridalio.vault.domain.balancemanagement.BalanceIncreaseEvent;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskClosure;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;
import com.bridalio.vault.domain.cashdesk.CashDeskOperatorState;
import com.bridalio.vault.domain.cashdesk.CashDeskState;
import com.bridalio.vault.domain.cashdesk.CashDeskType;
import com.bridalio.vault.domain.cashdesk.Charge;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskDepositEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEventType;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskRefundEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskWithdrawalEvent;
import com.bridalio.vault.domain.cashdesk.audit.MoneyBoxDepositEvent;
import com.bridalio.vault.domain.cashdesk.audit.MoneyBoxWithdrawalEvent;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.service.paymentsystem.BaseCustomerBalanceChangeService;
import com.bridalio.vault.service.paymentsystem.PersonalDepositAndWithdrawalService;
import com.bridalio.vault.service.transaction.RefundUtil;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.util.RoundingUtil;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.voucher.VoucherRedemptionEvent;
import com.bridalio.vault.voucher.VoucherService;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Operations of a cash desk operator: the money box, deposits to and withdrawals from customer accounts, refunds and closures.
 * The cash desk balance follows the cash that goes in and out; each operation is kept as unclosed until the next closure.
 */
@Service
@Transactional
public class DefaultCashDeskService extends BaseCustomerBalanceChangeService implements CashDeskService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCashDeskService.class);

    /**
     * Loads and writes cash desks, operators, closures and unclosed events.
     */
    @Autowired
    private CashDeskDao cashDeskDao;

    @Autowired
    private MoneyAccountDao moneyAccountDao;

    /**
     * Reads stored cash desk events, concluded transactions and their refunded sums.
     */
    @Autowired
    private AuditDao auditDao;

    @Autowired
    private PersonalDepositAndWithdrawalService personalDepositAndWithdrawalService;

    @Autowired
    private VoucherService voucherService;

    /**
     * Rounds the cash paid out in withdrawMoneyFromCustomerAccount.
     */
    @Autowired
    private RoundingUtil roundingUtil;

    /**
     * Decides in refundCharge whether the requested amount may still be refunded.
     */
    @Autowired
    private RefundUtil refundUtil;

    @Override
    public void depositMoneyIntoCashDesk(long cashDeskId, BigDecimal amount, String operatorGuid, String description, Metadata metadata) {
        // The amount is checked before the desk lookup, so a zero or negative amount is rejected
        // even when the desk is not open.
        validateAmount(amount);
        CashDesk cashDesk = getOpenCashDesk(cashDeskId, operatorGuid);
        cashDesk.increaseBalance(amount);
        cashDeskDao.update(cashDesk);
        auditService.saveUnclosedCashDeskEvent(MoneyBoxDepositEvent.of(cashDesk, cashDesk.getCurrentOperator(), DateUtil.nowUtc(), amount, description),
                metadata);
        LOGGER.info("Deposited [{}] into cash desk [id:{}]", amount, cashDeskId);
    }

    @Override
    public void withdrawMoneyFromCashDesk(long cashDeskId, BigDecimal amount, String operatorGuid, String description, Metadata metadata) {
        validateAmount(amount);
        CashDesk cashDesk = getOpenCashDesk(cashDeskId, operatorGuid);
        // This runs before decreaseBalance, so a rejected withdrawal leaves both the balance and
        // the audit trail unchanged.
        validateCashDeskBalance(cashDesk, amount);
        cashDesk.decreaseBalance(amount);
        cashDeskDao.update(cashDesk);
        auditService.saveUnclosedCashDeskEvent(MoneyBoxWithdrawalEvent.of(cashDesk, cashDesk.getCurrentOperator(), DateUtil.nowUtc(), amount, description),
                metadata);
        LOGGER.info("Withdrew [{}] from cash desk [id:{}]", amount, cashDeskId);
    }

    @Override
    public void openCashDesk(long cashDeskId, String operatorGuid) {
        CashDeskOperator operator = getEnabledOperator(operatorGuid);
        CashDesk cashDesk = getLockedAssignedCashDesk(cashDeskId, operator);
        // A desk that is already open by another operator gets its own error. If the same operator
        // reopens it, this check passes but the CLOSED check below fails with
        // INVALID_CASH_DESK_STATE.
        if (cashDesk.getState() == CashDeskState.OPEN) {
            Validate.isTrue(isCurrentOperator(cashDesk, operator), ErrorMessageKey.CASHDESK_OPENED_BY_ANOTHER_OPERATOR,
                    "Cash desk [%s] is manned by another operator", cashDesk.getName());
        }
        Validate.isTrue(cashDesk.getState() == CashDeskState.CLOSED, ErrorMessageKey.INVALID_CASH_DESK_STATE,
                "Cash desk is in a wrong state. Actual [%s], expected [%s].", cashDesk.getState(), CashDeskState.CLOSED);
        // This is checked only after the state checks, so a desk in the wrong state reports that
        // error first.
        Validate.isTrue(cashDesk.canBeOpened(), ErrorMessageKey.INVALID_MERCHANT_STATE, "API user of cash desk [%s] is not enabled", cashDesk.getName());
        cashDesk.openFor(operator);
        cashDeskDao.update(cashDesk);
        LOGGER.info("Cash desk [id:{}] opened by operator [{}]", cashDeskId, operatorGuid);
    }

    @Override
    public void closeCashDesk(long cashDeskId, String operatorGuid) {
        CashDeskOperator operator = getEnabledOperator(operatorGuid);
        CashDesk cashDesk = getLockedAssignedCashDesk(cashDeskId, operator);
        validateOpenedBy(cashDesk, operator);
        cashDesk.close();
        cashDeskDao.update(cashDesk);
        LOGGER.info("Cash desk [id:{}] closed by operator [{}]", cashDeskId, operatorGuid);
    }

    @Override
    public CashDeskDepositEvent depositMoneyIntoCustomerPersonalAccount(long cashDeskId, String customerGuid, BigDecimal amount, String operatorGuid,
                                                                       Metadata metadata) {
        // Amount validation is left to cashDeskDeposit; the desk balance is raised only after that
        // call has returned the event.
        CashDesk cashDesk = getOpenCashDesk(cashDeskId, operatorGuid);
        Customer customer = getCustomer(customerGuid);
        CashDeskDepositEvent event = personalDepositAndWithdrawalService.cashDeskDeposit(customer, amount, description(cashDesk), cashDesk,
                cashDesk.getCurrentOperator(), metadata);
        cashDesk.increaseBalance(amount);
        cashDeskDao.update(cashDesk);
        LOGGER.info("Deposited [{}] at cash desk [id:{}] into the account of customer [{}]", amount, cashDeskId, customerGuid);
        return event;
    }

    @Override
    public BalanceIncreaseEvent depositMoneyIntoCustomerVirtualAccount(long cashDeskId, String operatorGuid, Long merchantAccountId, BigDecimal amount,
                                                                      String customerGuid, Metadata metadata) {
        validateAmount(amount);
        CashDesk cashDesk = getOpenMerchantCashDesk(cashDeskId, operatorGuid, merchantAccountId);
        Customer customer = getCustomer(customerGuid);
        // The event below is built before increaseBalance, so it records the virtual balance from
        // before the deposit. For example, a balance of 20 and a deposit of 5 are stored as 20,
        // and the account ends at 25.
        VirtualMoneyAccount account = getOrCreateLockedVirtualAccount(customer, cashDesk.getMerchant());
        BalanceIncreaseEvent event = BalanceIncreaseEvent.of(customer, cashDesk.getMerchant(), UUID.randomUUID().toString(), description(cashDesk),
                DateUtil.nowUtc(), amount, getPersonalAccountBalance(customer, metadata), account.getBalance());
        account.increaseBalance(amount);
        moneyAccountDao.update(account);
        // The event is stored through auditService.save, which also schedules the customer's
        // notifications; the cash then enters the desk.
        auditService.save(event, metadata);
        cashDesk.increaseBalance(amount);
        cashDeskDao.update(cashDesk);
        return event;
    }

    @Override
    public CashDeskClosure performCashDeskClosure(long cashDeskId, String operatorGuid) {
        CashDesk cashDesk = getOpenCashDesk(cashDeskId, operatorGuid);
        // The closure period starts where the previous closure ended. Without a previous closure
        // it starts at the earliest unclosed event. With no events either, from equals now, which
        // gives an empty period.
        CashDeskClosure previous = cashDeskDao.getPreviousClosureFor(cashDesk);
        // The unclosed events are copied, so the list given to the closure and counted in the log
        // is not the desk's own collection, which is cleared two steps later.
        List<CashDeskEvent> operations = new ArrayList<>(cashDesk.getUnclosedEvents());
        DateTime now = DateUtil.nowUtc();
        // Example: with no earlier closure and events at 09:00 and 11:30, the period runs from
        // 09:00 to now.
        DateTime from = previous != null ? previous.getToDate()
                : operations.stream().map(CashDeskEvent::getDate).min(DateTime::compareTo).orElse(now);

        // The closing balance is the desk's current balance; closing does not reset it, so the
        // next period starts from that amount.
        CashDeskClosure closure = CashDeskClosure.of(cashDesk, cashDesk.getCurrentOperator(), from, now, cashDesk.getBalance(), operations);
        cashDeskDao.save(closure);
        cashDesk.clearUnclosedEvents();
        cashDeskDao.update(cashDesk);
        LOGGER.info("Closure [id:{}] of cash desk [id:{}] with [{}] operations and final balance [{}]", closure.getId(), cashDeskId, operations.size(),
                cashDesk.getBalance());
        return closure;
    }

    @Override
    @Transactional(readOnly = true)
    public List<CashDesk> getAssignedCashDesks(String operatorGuid) {
        // REMOVED desks are dropped here, the same way getCashDesk treats them as not found.
        return getOperatorByGuid(operatorGuid).getAssignedCashDesks().stream()
                .filter(cashDesk -> cashDesk.getState() != CashDeskState.REMOVED)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public CashDesk getAssignedCashDesk(long cashDeskId, String operatorGuid) {
        // This read takes no lock and does not require the desk to be open, so it only checks that
        // the desk exists and is assigned.
        CashDesk cashDesk = getCashDesk(cashDeskId);
        validateAssigned(cashDesk, getOperatorByGuid(operatorGuid));
        return cashDesk;
    }

    @Override
    @Transactional(readOnly = true)
    public FilterResult<CashDesk> getAssignedCashDesks(String operatorGuid, BaseFilter filter) {
        return cashDeskDao.getAssignedCashDesks(getOperatorByGuid(operatorGuid), filter);
    }

    @Override
    public CashDesk getOpenCashDesk(long cashDeskId, String operatorGuid) {
        CashDeskOperator operator = getEnabledOperator(operatorGuid);
        // The lock is taken before the state checks, so the OPEN state and current operator are
        // checked on the row that the caller then updates.
        CashDesk cashDesk = getLockedAssignedCashDesk(cashDeskId, operator);
        validateOpenedBy(cashDesk, operator);
        return cashDesk;
    }

    @Override
    @Transactional(readOnly = true)
    public CashDesk getCashDesk(long cashDeskId) {
        CashDesk cashDesk = cashDeskDao.getCashDesk(cashDeskId);
        // A REMOVED desk is reported as not found rather than returned, so callers never see
        // removed desks.
        if (cashDesk == null || cashDesk.getState() == CashDeskState.REMOVED) {
            throw new EntityNotFoundException("Cash desk for id [%d] not found", ErrorMessageKey.INVALID_CASH_DESK_ID, cashDeskId);
        }
        return cashDesk;
    }

    @Override
    @Transactional(readOnly = true)
    public CashDeskClosure getClosure(long closureId) {
        CashDeskClosure closure = cashDeskDao.getCashDeskClosure(closureId);
        if (closure == null) {
            throw new EntityNotFoundException("Invalid closure id [%d]", ErrorMessageKey.INVALID_CASH_DESK_CLOSURE_ID, closureId);
        }
        return closure;
    }

    @Override
    @Transactional(readOnly = true)
    public CashDeskDepositEvent getDepositReceipt(long eventId) {
        return receipt(auditDao.getCashDeskDepositEvent(eventId), eventId);
    }

    @Override
    @Transactional(readOnly = true)
    public CashDeskWithdrawalEvent getWithdrawalReceipt(long eventId) {
        return receipt(auditDao.getCashDeskWithdrawalEvent(eventId), eventId);
    }

    @Override
    public CashDeskWithdrawalEvent withdrawMoneyFromCustomerAccount(long cashDeskId, String customerGuid, BigDecimal amount, String operatorGuid,
                                                                   Metadata metadata) {
        validateAmount(amount);
        CashDesk cashDesk = getOpenCashDesk(cashDeskId, operatorGuid);
        Customer customer = getCustomer(customerGuid);
        // Rounding happens before the balance check, so the desk must hold the rounded payout and
        // not the requested amount.
        RoundingUtil.RoundingResult rounding = roundingUtil.round(amount);
        validateCashDeskBalance(cashDesk, rounding.roundedValue);

        // The customer's account is handled with the unrounded amount plus roundingDifference,
        // while the desk below gives out roundedValue.
        CashDeskWithdrawalEvent event = personalDepositAndWithdrawalService.cashDeskWithdraw(customer, amount, description(cashDesk),
                cashDesk, cashDesk.getCurrentOperator(), rounding.roundingDifference, metadata);
        cashDesk.decreaseBalance(rounding.roundedValue);
        cashDeskDao.update(cashDesk);
        LOGGER.info("Paid out [{}] at cash desk [id:{}] from the account of customer [{}]", rounding.roundedValue, cashDeskId, customerGuid);
        return event;
    }

    @Override
    public BalanceDecreaseEvent withdrawMoneyFromCustomerVirtualAccount(long cashDeskId, String operatorGuid, Long merchantAccountId, BigDecimal amount,
                                                                       String customerGuid, Metadata metadata) {
        validateAmount(amount);
        CashDesk cashDesk = getOpenMerchantCashDesk(cashDeskId, operatorGuid, merchantAccountId);
        Customer customer = getCustomer(customerGuid);
        // The desk's cash is checked before the virtual account is fetched or created, so a short
        // desk fails without touching the account.
        validateCashDeskBalance(cashDesk, amount);
        VirtualMoneyAccount account = getOrCreateLockedVirtualAccount(customer, cashDesk.getMerchant());
        // The virtual balance must cover the whole amount: a balance of 50 allows a withdrawal of
        // 50 but rejects 50.01.
        Validate.isTrue(account.getBalance().compareTo(amount) >= 0, ErrorMessageKey.INSUFFICIENT_ACCOUNT_BALANCE,
                "Insufficient balance [%s] of the virtual account for withdrawal of [%s]", account.getBalance(), amount);
        // As in the deposit, the event records the virtual balance from before the decrease.
        BalanceDecreaseEvent event = BalanceDecreaseEvent.of(customer, cashDesk.getMerchant(), UUID.randomUUID().toString(), description(cashDesk),
                DateUtil.nowUtc(), amount, getPersonalAccountBalance(customer, metadata), account.getBalance());
        account.decreaseBalance(amount);
        moneyAccountDao.update(account);
        auditService.save(event, metadata);
        cashDesk.decreaseBalance(amount);
        cashDeskDao.update(cashDesk);
        return event;
    }

    @Override
    public CashDeskRefundEvent refundCharge(long cashDeskId, String operatorGuid, long chargeId, BigDecimal amount, String status, String customerGuid,
                                            Metadata metadata) {
        validateAmount(amount);
        CashDesk cashDesk = getOpenCashDesk(cashDeskId, operatorGuid);
        Customer customer = getCustomer(customerGuid);
        ConcludedTransaction transaction = auditDao.getConcludedTransaction(chargeId);
        // A missing charge and a charge that belongs to another customer give the same
        // INVALID_CHARGE_ID error.
        Validate.isTrue(transaction != null && customer.equals(transaction.getCustomer()), ErrorMessageKey.INVALID_CHARGE_ID,
                "Invalid charge id [%d] for customer [%s]", chargeId, customerGuid);
        // With no earlier refunds the DAO sum can be null, which counts as zero here, so a charge
        // refunded for the first time is checked against its full amount.
        BigDecimal alreadyRefunded = ObjectUtils.defaultIfNull(auditDao.getSumOfBalanceChanges(transaction), BigDecimal.ZERO);
        Validate.isTrue(refundUtil.isRefundPossible(transaction.getDate(), transaction.getAmount(), alreadyRefunded, amount),
                ErrorMessageKey.REFUND_NOT_ALLOWED, "Refund of [%s] for charge [%d] is not allowed", amount, chargeId);

        personalAccountService.refund(getLockedPersonalAccount(customer), transaction.getTransactionId(), status, amount, description(cashDesk), metadata);
        // The customer may have no virtual account for the charge's merchant; the refund event
        // then stores null as the virtual balance.
        VirtualMoneyAccount virtualAccount = customer.getVirtualAccountFor(transaction.getMerchantAccount());
        // The refund is recorded twice: once as a transaction refund event, and once as a cash
        // desk event that links to it and stays unclosed until the next closure. The desk balance
        // is not changed.
        TransactionRefundEvent refundEvent = TransactionRefundEvent.of(transaction.getMerchantAccount(), customer, DateUtil.nowUtc(), status,
                transaction.getTransactionId(), transaction, BigDecimal.ZERO, amount,
                getPersonalAccountBalance(customer, metadata), virtualAccount == null ? null : virtualAccount.getBalance());
        auditService.save(refundEvent, metadata);
        CashDeskRefundEvent event = CashDeskRefundEvent.of(cashDesk, cashDesk.getCurrentOperator(), transaction, refundEvent, DateUtil.nowUtc(), status);
        auditService.saveUnclosedCashDeskEvent(event, metadata);
        LOGGER.info("Refunded [{}] of charge [{}] to customer [{}] at cash desk [id:{}]", amount, chargeId, customerGuid, cashDeskId);
        return event;
    }

    @Override
    @Transactional(readOnly = true)
    public CashDeskRefundEvent getRefundReceipt(long eventId) {
        return receipt(auditDao.getCashDeskRefundEvent(eventId), eventId);
    }

    @Override
    @Transactional(readOnly = true)
    public FilterResult<Charge> getChargesForCurrentPeriod(Customer customer, ApiUser merchantAccount, DateTime periodBeginDate, DateTime theDate,
                                                          String orderBy, BaseFilter filter) {
        // The DAO does the filtering and paging; the total comes from that result and is not
        // recounted from the list of charges.
        FilterResult<ConcludedTransaction> transactions = auditDao.getRefundableTransactions(customer.getId(), merchantAccount, periodBeginDate, theDate,
                orderBy, filter);
        List<Charge> charges = transactions.getResults().stream()
                .map(transaction -> new Charge(transaction, auditDao.getSumOfBalanceChanges(transaction)))
                .collect(Collectors.toList());
        return new FilterResult<>(transactions.getTotal(), charges, filter);
    }

    @Override
    @Transactional(readOnly = true)
    public FilterResult<CashDeskClosure> getClosures(Long cashDeskId, Long operatorId, DateTime from, DateTime to, BaseFilter filter) {
        return cashDeskDao.getCashDeskClosures(cashDeskId, operatorId, from, to, filter);
    }

    @Override
    @Transactional(readOnly = true)
    public List<CashDeskClosure> getOperatorClosures(String operatorGuid, int pageSize, int page) {
        return cashDeskDao.getOperatorClosures(getOperatorByGuid(operatorGuid), pageSize, page);
    }

    @Override
    @Transactional(readOnly = true)
    public Long getOperatorClosureCount(String operatorGuid) {
        return cashDeskDao.getOperatorClosureCount(getOperatorByGuid(operatorGuid));
    }

    @Override
    @Transactional(readOnly = true)
    public CashDeskOperator getOperator(Long operatorId) {
        CashDeskOperator operator = cashDeskDao.getCashDeskOperator(operatorId);
        Validate.notNull(operator, ErrorMessageKey.INVALID_OPERATOR_ID, "Invalid operator id [%d]", operatorId);
        return operator;
    }

    @Override
    @Transactional(readOnly = true)
    public List<CashDeskOperator> getOperators() {
        return cashDeskDao.getCashDeskOperators();
    }

    @Override
    @Transactional(readOnly = true)
    public FilterResult<CashDesk> getCashDesks(BaseFilter filter) {
        return cashDeskDao.getActiveCashDesks(filter);
    }

    @Override
    @Transactional(readOnly = true)
    public CashDeskOperator getOperatorByGuid(String operatorGuid) {
        CashDeskOperator operator = cashDeskDao.getCashDeskOperatorByExternalId(operatorGuid);
        Validate.notNull(operator, ErrorMessageKey.INVALID_OPERATOR_ID, "Invalid operator [%s]", operatorGuid);
        return operator;
    }

    @Override
    public VoucherRedemptionEvent redeemVoucher(String voucherCode, Long operatorId, Long cashDeskId, String customerGuid, Metadata metadata) {
        // The operator is found by numeric id, but the open-desk check needs the GUID, so
        // getExternalId is passed on.
        CashDeskOperator operator = getOperator(operatorId);
        // Called only for its checks: the desk must be open, assigned to this operator and manned
        // by them, or redemption fails before the voucher service runs.
        getOpenCashDesk(cashDeskId, operator.getExternalId());
        return voucherService.redeemVoucherFromCashdesk(voucherCode, getCustomer(customerGuid).getId(), cashDeskId, operator.getExternalId(), metadata);
    }

    @Override
    @Transactional(readOnly = true)
    public FilterResult<CashDeskEvent> getUnclosedEvents(CashDesk cashDesk, DateTime from, DateTime to, List<CashDeskEventType> eventTypes,
                                                         BaseFilter filter) {
        return cashDeskDao.getUnclosedEvents(cashDesk.getId(), from, to, eventTypes, filter);
    }

    private CashDesk getOpenMerchantCashDesk(long cashDeskId, String operatorGuid, Long merchantAccountId) {
        CashDesk cashDesk = getOpenCashDesk(cashDeskId, operatorGuid);
        // The && stops at a non-merchant desk before getMerchant is called. The Long comparison
        // uses equals, so a null merchantAccountId never matches.
        Validate.isTrue(cashDesk.getType() == CashDeskType.MERCHANT && cashDesk.getMerchant().getId().equals(merchantAccountId),
                ErrorMessageKey.INVALID_CASH_DESK_TYPE, "Cash desk [%s] does not serve API user [%d]", cashDesk.getName(), merchantAccountId);
        return cashDesk;
    }

    private CashDesk getLockedAssignedCashDesk(long cashDeskId, CashDeskOperator operator) {
        // Uses the DAO's write-locking read rather than getCashDesk. It applies the same REMOVED
        // rule and then checks that the desk is assigned.
        CashDesk cashDesk = cashDeskDao.getWriteLockedCashDesk(cashDeskId);
        if (cashDesk == null || cashDesk.getState() == CashDeskState.REMOVED) {
            throw new EntityNotFoundException("Cash desk for id [%d] not found", ErrorMessageKey.INVALID_CASH_DESK_ID, cashDeskId);
        }
        validateAssigned(cashDesk, operator);
        return cashDesk;
    }

    private CashDeskOperator getEnabledOperator(String operatorGuid) {
        CashDeskOperator operator = getOperatorByGuid(operatorGuid);
        Validate.isTrue(operator.getState() == CashDeskOperatorState.ENABLED, ErrorMessageKey.INVALID_CASH_DESK_OPERATOR_STATE,
                "Operator [%s] is disabled", operatorGuid);
        return operator;
    }

    private void validateAssigned(CashDesk cashDesk, CashDeskOperator operator) {
        // Assignment is checked through the operator's collection of assigned desks, so it depends
        // on how CashDesk defines equality.
        Validate.isTrue(operator.getAssignedCashDesks().contains(cashDesk), ErrorMessageKey.UNAUTHORIZED_CASH_DESK_ACCESS,
                "Operator [%s] is not assigned to cash desk [%s]", operator.getExternalId(), cashDesk.getName());
    }

    private void validateOpenedBy(CashDesk cashDesk, CashDeskOperator operator) {
        Validate.isTrue(cashDesk.getState() == CashDeskState.OPEN, ErrorMessageKey.INVALID_CASH_DESK_STATE,
                "Cash desk is in a wrong state. Actual [%s], expected [%s].", cashDesk.getState(), CashDeskState.OPEN);
        Validate.isTrue(isCurrentOperator(cashDesk, operator), ErrorMessageKey.CASHDESK_OPENED_BY_ANOTHER_OPERATOR,
                "Cash desk [%s] is manned by another operator", cashDesk.getName());
    }

    private static boolean isCurrentOperator(CashDesk cashDesk, CashDeskOperator operator) {
        // A desk with no current operator never matches. Operators are compared by id, not by
        // object identity.
        return cashDesk.getCurrentOperator() != null && cashDesk.getCurrentOperator().getId().equals(operator.getId());
    }

    private void validateCashDeskBalance(CashDesk cashDesk, BigDecimal amount) {
        Validate.isTrue(cashDesk.hasSufficientBalanceForWithdrawal(amount), ErrorMessageKey.INSUFFICIENT_CASH_DESK_BALANCE,
                "Insufficient balance [%s] of cash desk [%s] for [%s]", cashDesk.getBalance(), cashDesk.getName(), amount);
    }

    private void validateAmount(BigDecimal amount) {
        // Null fails first with its own message; zero and negative amounts then fail with
        // AMOUNT_TOO_LOW, so 0 is rejected and 0.01 is accepted.
        Validate.notNull(amount, "amount cannot be null");
        Validate.isTrue(amount.compareTo(BigDecimal.ZERO) > 0, ErrorMessageKey.AMOUNT_TOO_LOW, "amount [%s] must be > 0", amount);
    }

    /**
     * Shared by the three receipt lookups: any missing event becomes INVALID_RECEIPT_ID for the
     * requested id.
     */
    private static <T> T receipt(T event, long eventId) {
        if (event == null) {
            throw new EntityNotFoundException("Invalid receipt id [%d]", ErrorMessageKey.INVALID_RECEIPT_ID, eventId);
        }
        return event;
    }

    private static String description(CashDesk cashDesk) {
        // Used as the description text of every customer operation; a desk named North gives "Cash
        // desk North".
        return "Cash desk " + cashDesk.getName();
    }
}
