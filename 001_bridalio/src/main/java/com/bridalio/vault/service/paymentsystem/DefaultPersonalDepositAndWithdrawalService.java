/*
 * Moves money into and out of a customer's personal money account through cash desks, payment
 * gateways, vouchers, payment machines and initial imports, and records an audit event for each.
 * Most deposit methods follow one order: validate the input, obtain the account through
 * getLockedPersonalAccount, check the deposit limit, deposit through personalAccountService, flush
 * the audit DAO, settle debts, then build the event with the balance after the deposit and save it
 * through auditService. Withdrawals and imports skip some of these steps. Account access, balance
 * reads, limit checks and debt settlement come from BaseCustomerBalanceChangeService.
 */
package com.bridalio.vault.service.paymentsystem;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.dao.AuditDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.PersonalMoneyAccount;
import com.bridalio.vault.domain.audit.InitialImportDebtEvent;
import com.bridalio.vault.domain.audit.InitialImportDepositEvent;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskDepositEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskWithdrawalEvent;
import com.bridalio.vault.domain.spm.RechargingSession;
import com.bridalio.vault.domain.spm.audit.SpmDepositEvent;
import com.bridalio.vault.exception.TransactionProcessingException;
import com.bridalio.vault.paymentgateway.PaymentGateway;
import com.bridalio.vault.paymentgateway.PaymentGatewayDepositEvent;
import com.bridalio.vault.service.transaction.InsufficientBalanceException;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.util.transaction.TransactionWithTimeout;
import com.bridalio.vault.voucher.Voucher;
import com.bridalio.vault.voucher.VoucherRedemptionEvent;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.bridalio.vault.domain.CustomerState.ENABLED;
import static com.bridalio.vault.exception.ErrorMessageKey.AMOUNT_TOO_LOW;
import static com.bridalio.vault.exception.ErrorMessageKey.DEPOSIT_EXCEEDS_LIMIT;
import static com.bridalio.vault.exception.ErrorMessageKey.INSUFFICIENT_ACCOUNT_BALANCE;
import static com.bridalio.vault.exception.ErrorMessageKey.INVALID_STATE;
import static com.bridalio.vault.util.DateUtil.nowUtc;
import static com.bridalio.vault.util.Validate.isTrue;
import static com.bridalio.vault.util.Validate.notNull;

@Service
@TransactionWithTimeout
public class DefaultPersonalDepositAndWithdrawalService extends BaseCustomerBalanceChangeService implements
        PersonalDepositAndWithdrawalService {

    /**
     * Flushed after each balance change, before debts are settled and the resulting balance is
     * read into the event.
     */
    @Autowired
    private AuditDao auditDao;
    /**
     * Used only by initialImportDebt, which turns a negative imported balance into a registered
     * debt.
     */
    @Autowired
    private DebtRegistrationService debtRegistrationService;

    @Override
    public CashDeskWithdrawalEvent cashDeskWithdraw(
            final Customer customer,
            final BigDecimal amount,
            final String description,
            final CashDesk cashDesk,
            final CashDeskOperator operator,
            final BigDecimal roundingDifference,
            final Metadata metadata
    ) {
        // Withdrawals check only nulls and a positive amount, so the customer's state is not
        // checked here, unlike in the deposit paths.
        validateWithdrawCashDeskOperation(customer, amount, cashDesk, operator);

        final PersonalMoneyAccount personalAccount = getLockedPersonalAccount(customer);

        // The withdrawal passes no external reference, and any balance check is left to
        // personalAccountService, which reports a shortfall by throwing
        // InsufficientBalanceException.
        try {
            personalAccountService.withdraw(personalAccount, amount, Channel.CASHDESK, null, description, metadata);
        } catch (InsufficientBalanceException e) {
            // The shortfall is rethrown as a TransactionProcessingException with
            // INSUFFICIENT_ACCOUNT_BALANCE, naming the customer, cash desk, operator and requested
            // amount; no event is saved in this case.
            throw new TransactionProcessingException(
                    "FAILED withdrawal for customerGuid [%s] on cash desk [%s] by operator guid [%s] " +
                            "due to insufficient balance on personal money account. " +
                            "Requested [%f].",
                    INSUFFICIENT_ACCOUNT_BALANCE,
                    customer.getGuid(),
                    cashDesk.getName(),
                    operator.getExternalId(),
                    amount
            );
        }

        auditDao.flush();

        // The balance written into the event is read after the withdrawal and flush, so it already
        // reflects the amount taken out, along with the rounding difference supplied by the
        // caller.
        final CashDeskWithdrawalEvent event = CashDeskWithdrawalEvent.of(
                cashDesk,
                operator,
                nowUtc(),
                amount,
                getPersonalAccountBalance(customer, metadata),
                roundingDifference,
                customer
        );

        // Cash-desk events are stored through the unclosed-cash-desk path rather than the plain
        // save that the other channels use.
        auditService.saveUnclosedCashDeskEvent(event, metadata);

        return event;
    }

    @Override
    public CashDeskDepositEvent cashDeskDeposit(
            final Customer customer,
            final BigDecimal amount,
            final String description,
            final CashDesk cashDesk,
            final CashDeskOperator operator,
            final Metadata metadata
    ) {
        // Unlike withdrawals, deposits require an ENABLED customer as well as a cash desk and an
        // operator.
        validateCashDeskOperation(customer, amount, cashDesk, operator);

        final PersonalMoneyAccount personalAccount = getLockedPersonalAccount(customer);

        // The limit is checked after the account is obtained and before any money moves, so a
        // rejected deposit changes no balance.
        if (depositWillExceedMaximumLimit(customer, amount)) {
            throw new TransactionProcessingException(
                    "FAILED deposit of [%f] for customerGuid [%s] through cashdesk." +
                            " Deposit exceeds configured limit",
                    DEPOSIT_EXCEEDS_LIMIT, amount, customer.getGuid());
        }

        personalAccountService.deposit(personalAccount, amount, Channel.CASHDESK, null, description, metadata);

        auditDao.flush();
        // Debts are settled only after the deposit is flushed, so settlement can use the new
        // funds; the event's balance is read afterwards, so it shows what is left after
        // settlement.
        settleDebts(customer, metadata);

        final CashDeskDepositEvent event = CashDeskDepositEvent.of(
                cashDesk,
                operator,
                nowUtc(),
                amount,
                getPersonalAccountBalance(customer, metadata),
                customer
        );

        auditService.saveUnclosedCashDeskEvent(event, metadata);

        return event;
    }

    @Override
    public PaymentGatewayDepositEvent paymentGatewayDeposit(
            final Customer customer,
            final BigDecimal amount,
            final String description,
            final ApiUser merchant,
            final String depositId,
            final String transactionId,
            final PaymentGateway paymentGateway,
            final Metadata metadata
    ) {
        // A gateway deposit validates only the customer, its state and the amount; merchant,
        // depositId and transactionId are not null-checked here.
        validateCustomerAndAmount(customer, amount);

        final PersonalMoneyAccount personalAccount = getLockedPersonalAccount(customer);

        if (depositWillExceedMaximumLimit(customer, amount)) {
            throw new TransactionProcessingException(
                    "FAILED deposit of [%f] for customerGuid [%s] through payment gateway." +
                            " Deposit exceeds configured limit",
                    DEPOSIT_EXCEEDS_LIMIT, amount, customer.getGuid());
        }

        // The gateway's transactionId is stored as the deposit's external reference.
        personalAccountService.deposit(personalAccount, amount, Channel.PAYMENT_GATEWAY, transactionId, description, metadata);

        auditDao.flush();
        settleDebts(customer, metadata);

        final PaymentGatewayDepositEvent event = PaymentGatewayDepositEvent.of(
                customer,
                merchant,
                amount,
                getPersonalAccountBalance(customer, metadata),
                depositId,
                paymentGateway,
                transactionId,
                description,
                nowUtc()
        );

        // The event carries both the gateway's depositId and its transactionId, along with the
        // description and the merchant.
        auditService.save(event, metadata);

        return event;
    }

    @Override
    public VoucherRedemptionEvent voucherCashDeskDeposit(
            final Customer customer,
            final BigDecimal amount,
            final String description,
            final Voucher voucher,
            final CashDesk cashDesk,
            final CashDeskOperator operator,
            final Metadata metadata
    ) {
        // Voucher deposits at a cash desk need a non-null voucher on top of the cash-desk checks.
        validateVoucherDeposit(customer, amount, voucher, cashDesk, operator);

        final PersonalMoneyAccount personalAccount = getLockedPersonalAccount(customer);

        if (depositWillExceedMaximumLimit(customer, amount)) {
            throw new TransactionProcessingException(
                    "FAILED deposit of [%f] for customerGuid [%s] through voucher." +
                            " Deposit exceeds configured limit",
                    DEPOSIT_EXCEEDS_LIMIT, amount, customer.getGuid());
        }

        // The voucher id, converted to text, becomes the deposit's external reference, the same as
        // in the self-service path.
        personalAccountService.deposit(
                personalAccount,
                amount,
                Channel.VOUCHER,
                String.valueOf(voucher.getId()),
                description,
                metadata
        );

        auditDao.flush();
        settleDebts(customer, metadata);

        final VoucherRedemptionEvent event = VoucherRedemptionEvent.of(
                voucher,
                amount,
                getPersonalAccountBalance(customer, metadata),
                nowUtc(),
                customer,
                operator,
                cashDesk
        );

        auditService.save(event, metadata);

        return event;
    }

    @Override
    public VoucherRedemptionEvent voucherSelfServiceDeposit(
            final Customer customer,
            final BigDecimal amount,
            final String description,
            final Voucher voucher,
            final Metadata metadata
    ) {
        // Self-service redemption needs no cash desk or operator, and the event built below omits
        // them.
        validateSelfServiceVoucherDeposit(customer, amount, voucher);

        final PersonalMoneyAccount personalAccount = getLockedPersonalAccount(customer);

        if (depositWillExceedMaximumLimit(customer, amount)) {
            throw new TransactionProcessingException(
                    "FAILED self service deposit of [%f] for customerGuid [%s] through voucher." +
                            " Deposit exceeds configured limit",
                    DEPOSIT_EXCEEDS_LIMIT, amount, customer.getGuid());
        }

        personalAccountService.deposit(
                personalAccount,
                amount,
                Channel.VOUCHER,
                String.valueOf(voucher.getId()),
                description,
                metadata
        );

        auditDao.flush();
        settleDebts(customer, metadata);

        final VoucherRedemptionEvent event = VoucherRedemptionEvent.of(
                voucher,
                amount,
                getPersonalAccountBalance(customer, metadata),
                nowUtc(),
                customer
        );

        auditService.save(event, metadata);

        return event;
    }

    @Override
    public SpmDepositEvent spmDeposit(
            final Customer customer,
            final BigDecimal amount,
            final String description,
            final RechargingSession rechargingSession
    ) {
        // Payment-machine deposits have no deposit-limit check, unlike the cash-desk, gateway and
        // voucher paths.
        validateSpmDeposit(customer, amount, rechargingSession);

        // Metadata is built here from the recharging session id rather than taken from the caller.
        final Metadata metadata = Metadata.ypsSpmRechargingMetadata(rechargingSession.getId());
        final PersonalMoneyAccount personalAccount = getLockedPersonalAccount(customer);

        // The recharging session id, converted to text, is the external reference for
        // payment-machine deposits.
        personalAccountService.deposit(
                personalAccount,
                amount,
                Channel.PAYMENT_MACHINE,
                String.valueOf(rechargingSession.getId()),
                description,
                metadata
        );

        auditDao.flush();
        settleDebts(customer, metadata);

        final SpmDepositEvent event = SpmDepositEvent.of(
                DateUtil.nowUtc(),
                rechargingSession,
                amount,
                getPersonalAccountBalance(customer, metadata)
        );

        auditService.save(event, metadata);

        return event;
    }

    @Override
    public void offlineSpmDeposit(
            final Customer customer,
            final BigDecimal amount,
            final String description,
            final RechargingSession rechargingSession
    ) {
        validateSpmDeposit(customer, amount, rechargingSession);

        final Metadata metadata = Metadata.ypsSpmRechargingMetadata(rechargingSession.getId());
        final PersonalMoneyAccount personalAccount = getLockedPersonalAccount(customer);

        personalAccountService.deposit(
                personalAccount,
                amount,
                Channel.PAYMENT_MACHINE,
                String.valueOf(rechargingSession.getId()),
                description,
                metadata
        );

        auditDao.flush();
        settleDebts(customer, metadata);
    }

    @Override
    public boolean depositWillExceedMaximumLimit(final Customer customer, final BigDecimal amount) {
        return super.depositWillExceedMaximumLimit(customer, amount);
    }

    @Override
    public InitialImportDepositEvent initialImportDeposit(
            final Customer customer,
            final BigDecimal initialBalance,
            final Metadata metadata
    ) {
        notNull(customer, "customer cannot be null");
        notNull(initialBalance, "amount cannot be null");
        // Zero is rejected as well as negative amounts, since the comparison must be strictly
        // greater than zero.
        isTrue(initialBalance.compareTo(BigDecimal.ZERO) > 0, AMOUNT_TOO_LOW,"amount must be > 0");

        final PersonalMoneyAccount personalAccount = getLockedPersonalAccount(customer);

        if (depositWillExceedMaximumLimit(customer, initialBalance)) {
            throw new TransactionProcessingException(
                    "FAILED deposit of [%f] for customerGuid [%s] through cashdesk." +
                            " Deposit exceeds configured limit",
                    DEPOSIT_EXCEEDS_LIMIT, initialBalance, customer.getGuid());
        }

        // Every imported deposit uses the fixed reference "0" and the description "initial
        // import".
        personalAccountService.deposit(
                personalAccount,
                initialBalance,
                Channel.IMPORT,
                "0",
                "initial import",
                metadata
        );

        auditDao.flush();

        final InitialImportDepositEvent event = InitialImportDepositEvent.of(
                customer,
                initialBalance,
                "initial import",
                nowUtc());

        auditService.save(event, metadata);

        return event;
    }

    @Override
    public InitialImportDebtEvent initialImportDebt(
            final Customer customer,
            final BigDecimal initialBalance,
            final ApiUser merchantAccount,
            final Metadata metadata
    ) {
        notNull(customer, "customer cannot be null");
        notNull(initialBalance, "amount cannot be null");
        // Only strictly negative amounts are accepted; zero or a positive amount fails with
        // AMOUNT_TOO_LOW.
        isTrue(initialBalance.compareTo(BigDecimal.ZERO) < 0, AMOUNT_TOO_LOW,"amount must be < 0");

        // Each call gets a fresh reference made of "initial-import-" and a random UUID, so
        // repeated imports for the same customer do not share a reference.
        final InitialImportDebtEvent event = InitialImportDebtEvent.of(
                customer,
                initialBalance,
                "initial-import-" + UUID.randomUUID().toString(),
                merchantAccount,
                "initial import",
                nowUtc());

        // The event is saved and flushed before the debt is registered, because registerDebt
        // receives this event.
        auditService.save(event, metadata);
        auditDao.flush();

        // The debt is registered as a positive amount: an imported balance of -25.00 becomes a
        // debt of 25.00.
        debtRegistrationService.registerDebt(customer, initialBalance.abs(), event, metadata);
        return event;
    }

    @Override
    public boolean supportsDeposits() {
        // Deposit support is decided entirely by the underlying personal account service.
        return personalAccountService.supportsDeposits();
    }

    @Override
    public boolean supportsWithdrawals() {
        return personalAccountService.supportsWithdrawals();
    }

    /**
     * Shared by every deposit path except the initial import, this combines the null and amount
     * checks with the ENABLED-state check.
     */
    private void validateCustomerAndAmount(final Customer customer, final BigDecimal amount) {
        validateNonNullCustomerAndAmount(customer, amount);
        validateCustomerState(customer);
    }

    private void validateNonNullCustomerAndAmount(final Customer customer, final BigDecimal amount) {
        notNull(customer, "customer cannot be null");
        notNull(amount, "amount cannot be null");
        // The amount must be strictly positive, so 0.00 fails with AMOUNT_TOO_LOW before any
        // account is touched.
        isTrue(amount.compareTo(BigDecimal.ZERO) > 0, AMOUNT_TOO_LOW,"amount must be > 0");
    }

    private void validateCashDeskOperation(
            final Customer customer,
            final BigDecimal amount,
            final CashDesk cashDesk,
            final CashDeskOperator operator) {
        validateCustomerAndAmount(customer, amount);
        notNull(cashDesk, "cashDesk cannot be null");
        notNull(operator, "operator cannot be null");
    }

    /**
     * Differs from validateCashDeskOperation only in skipping the customer-state check.
     */
    private void validateWithdrawCashDeskOperation(
            final Customer customer,
            final BigDecimal amount,
            final CashDesk cashDesk,
            final CashDeskOperator operator) {
        validateNonNullCustomerAndAmount(customer, amount);
        notNull(cashDesk, "cashDesk cannot be null");
        notNull(operator, "operator cannot be null");
    }

    private void validateVoucherDeposit(
            final Customer customer,
            final BigDecimal amount,
            final Voucher voucher,
            final CashDesk cashDesk,
            final CashDeskOperator operator) {
        validateCashDeskOperation(customer, amount, cashDesk, operator);
        notNull(voucher, "voucher cannot be null");
    }

    private void validateSelfServiceVoucherDeposit(
            final Customer customer,
            final BigDecimal amount,
            final Voucher voucher) {
        validateCustomerAndAmount(customer, amount);
        notNull(voucher, "voucher cannot be null");
    }

    private void validateSpmDeposit(
            final Customer customer,
            final BigDecimal amount,
            final RechargingSession rechargingSession
    ) {
        validateCustomerAndAmount(customer, amount);
        notNull(rechargingSession, "rechargingSession cannot be null");
    }

    private void validateCustomerState(final Customer customer) {
        // Any state other than ENABLED is rejected with INVALID_STATE, and the error reports both
        // the expected and the actual state.
        isTrue(customer.getState() == ENABLED,
                INVALID_STATE, "customer is in invalid state. expected [%s], actual [%s]",
                ENABLED, customer.getState());

    }
}
