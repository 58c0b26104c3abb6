/*
 * Runs the server side of an SPM recharging session on a customer's money account.
 * startRechargingSession opens the session, incomeMoney and incomeHeld record each cash item as an
 * Income, and commitIncome settles a held item from the outcome the device reports.
 * finishRechargingSession and disconnectRechargingSession turn unreported held items into errors,
 * deposit the sum of accepted incomes in one spmDeposit and mark those incomes ACCOUNTED. Entries
 * the device logged offline are recorded by processOfflineLogIncome and deposited by
 * finishOfflineRechargingSession. The session's income collection is the shared state that every
 * summing, totals check and state change works on, and each state-changing method loads the
 * session through the DAO's write-locked read.
 */
package com.bridalio.spm.services;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.utils.FpbUtils;
import com.bridalio.spm.dao.IncomeDao;
import com.bridalio.spm.dao.RechargingSessionDao;
import com.bridalio.spm.dao.UserSessionDao;
import com.bridalio.spm.domain.CashDescriptor;
import com.bridalio.spm.domain.CashItemState;
import com.bridalio.spm.domain.HeldIncomeProcessingInstruction;
import com.bridalio.spm.domain.IncomeProcessingResult;
import com.bridalio.spm.domain.IncomeResult;
import com.bridalio.spm.domain.LimitsInfo;
import com.bridalio.spm.domain.ProcessingInstruction;
import com.bridalio.spm.domain.ProcessingInstructionResult;
import com.bridalio.spm.domain.RefuseReason;
import com.bridalio.vault.dao.MoneyAccountDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.MoneyAccount;
import com.bridalio.vault.domain.spm.CreditInfo;
import com.bridalio.vault.domain.spm.Income;
import com.bridalio.vault.domain.spm.IncomeState;
import com.bridalio.vault.domain.spm.MoneyType;
import com.bridalio.vault.domain.spm.OfflineLogIncome;
import com.bridalio.vault.domain.spm.OfflineRechargingSessionSummary;
import com.bridalio.vault.domain.spm.RechargingSession;
import com.bridalio.vault.domain.spm.RechargingSessionResult;
import com.bridalio.vault.domain.spm.RechargingSessionState;
import com.bridalio.vault.domain.spm.UserSession;
import com.bridalio.vault.domain.spm.UserSessionState;
import com.bridalio.vault.domain.spm.audit.SpmDepositEvent;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.service.paymentsystem.PersonalDepositAndWithdrawalService;
import com.bridalio.vault.service.spm.RechargingSessionParameters;
import com.bridalio.vault.service.spm.UserSessionService;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.util.configuration.ConfigurationProperties;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Currency;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Recharging sessions of SPMs: the incomes are recorded as they come, and the accepted ones are
 * deposited onto the customer's personal account when the session finishes or the device disconnects;
 * incomes the device logged while offline are deposited when it finishes the offline session.
 */
@Service
@Transactional
public class SpmRechargingServiceImpl implements SpmRechargingService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpmRechargingServiceImpl.class);

    @Autowired
    private RechargingSessionDao rechargingSessionDao;
    @Autowired
    private IncomeDao incomeDao;
    @Autowired
    private UserSessionDao userSessionDao;
    @Autowired
    private MoneyAccountDao moneyAccountDao;
    /**
     * Performs the deposits and answers the maximum-balance checks against the customer's personal
     * account.
     */
    @Autowired
    private PersonalDepositAndWithdrawalService depositAndWithdrawalService;
    /**
     * Supplies the maximum account balance for over-limit refusals and the system currency for
     * enabling cash items.
     */
    @Autowired
    private ConfigurationService configuration;
    @Autowired
    private UserSessionService userSessionService;

    /**
     * The user session must be INITIALIZED and the money account must exist, or Validate fails.
     * The new session starts OPEN at the current UTC time, and its id is read after the save.
     */
    @Override
    public long startRechargingSession(long userSessionId, long accountId,
            RechargingSessionParameters rechargingSessionParameters) {
        UserSession userSession = userSessionDao.get(userSessionId);
        Validate.notNull(userSession, "Invalid user session id [%d]", userSessionId);
        Validate.isTrue(userSession.getState() == UserSessionState.INITIALIZED, ErrorMessageKey.INVALID_STATE,
                "Invalid user session state. Expected [%s], actual [%s]", UserSessionState.INITIALIZED, userSession.getState());
        MoneyAccount account = moneyAccountDao.getMoneyAccount(accountId);
        Validate.notNull(account, "Invalid money account id [%d]", accountId);

        RechargingSession rechargingSession = RechargingSession.of(userSession, account, RechargingSessionState.OPEN, DateUtil.nowUtc());
        rechargingSessionDao.save(rechargingSession);
        LOGGER.info("Started recharging session [{}] of user session [{}] on account [{}]", rechargingSession.getId(), userSessionId, accountId);
        return rechargingSession.getId();
    }

    /**
     * For items the device accepted on its own, the income is stored directly as ACCEPTED, so
     * there is nothing left to commit. The flag in the result tells the device whether the session
     * amount would exceed the customer's maximum balance.
     */
    @Override
    public IncomeResult incomeMoney(long rechargingSessionId, int sequenceId, BigDecimal cashAmount, MoneyType moneyType) {
        RechargingSession rechargingSession = getOpenRechargingSession(rechargingSessionId);
        addIncome(rechargingSession, sequenceId, cashAmount, moneyType, IncomeState.ACCEPTED, DateUtil.nowUtc());
        LOGGER.info("Income [{}] of {} accepted in recharging session [{}]", sequenceId, cashAmount, rechargingSessionId);
        return new IncomeResult(IncomeProcessingResult.DONE, limitReached(rechargingSession), null);
    }

    /**
     * The income is saved as CREATED even when it is refused, so that commitIncome can later
     * record what the device did with it. The session amount is read before the income is added,
     * so the check uses the earlier amount plus this item.
     */
    @Override
    public HeldIncomeProcessingInstruction incomeHeld(long rechargingSessionId, int sequenceId, BigDecimal cashAmount, MoneyType moneyType) {
        RechargingSession rechargingSession = getOpenRechargingSession(rechargingSessionId);
        Customer customer = rechargingSession.getCustomer();
        BigDecimal sessionAmount = rechargingSession.getAmount();
        addIncome(rechargingSession, sequenceId, cashAmount, moneyType, IncomeState.CREATED, DateUtil.nowUtc());

        // Example: limit 1000, balance 700, session amount 200, cash 150. The remaining room is
        // 1000 - 700 - 200 = 100, and max(ZERO) turns a negative result into 0 when the balance
        // and session already pass the limit.
        if (depositAndWithdrawalService.depositWillExceedMaximumLimit(customer, sessionAmount.add(cashAmount))) {
            BigDecimal maxLimit = configuration.getProperty(ConfigurationProperties.MAXIMUM_ACCOUNT_BALANCE);
            BigDecimal balance = depositAndWithdrawalService.getPersonalAccountBalance(customer, Metadata.ypsSpmRechargingMetadata(rechargingSessionId));
            BigDecimal upToLimit = maxLimit.subtract(balance).subtract(sessionAmount).max(BigDecimal.ZERO);
            LOGGER.info("Held income [{}] of {} in recharging session [{}] is over the limit, refusing", sequenceId, cashAmount, rechargingSessionId);
            return HeldIncomeProcessingInstruction.of(ProcessingInstruction.REFUSE, RefuseReason.OVER_LIMIT, LimitsInfo.of(maxLimit, upToLimit));
        }
        return HeldIncomeProcessingInstruction.of(ProcessingInstruction.ACCEPT);
    }

    /**
     * Only a CREATED (held, uncommitted) income can be committed, so a second commit for the same
     * sequence id fails the state check.
     */
    @Override
    public IncomeResult commitIncome(long rechargingSessionId, int sequenceId, ProcessingInstructionResult processingInstructionResult) {
        RechargingSession rechargingSession = getOpenRechargingSession(rechargingSessionId);
        Income income = incomeDao.findByRechargingAndSequenceId(rechargingSessionId, sequenceId);
        Validate.notNull(income, ErrorMessageKey.INVALID_INCOME_ID, "Invalid income [%d] of recharging session", sequenceId);
        Validate.isTrue(income.getState() == IncomeState.CREATED, ErrorMessageKey.INVALID_STATE,
                "Invalid income state. Expected [%s], actual [%s]", IncomeState.CREATED, income.getState());

        switch (processingInstructionResult) {
            case ACCEPT_OK:
                income.setState(IncomeState.ACCEPTED);
                break;
            case REFUSE_OK:
                income.setState(IncomeState.REFUSED);
                break;
            case ACCEPT_FAILED:
                income.setState(IncomeState.ACCEPT_FAILED);
                break;
            // Catches REFUSE_FAILED and any other value.
            default:
                income.setState(IncomeState.REFUSE_FAILED);
                break;
        }
        incomeDao.update(income);
        LOGGER.info("Held income [{}] of recharging session [{}] is {}", sequenceId, rechargingSessionId, income.getState());

        // A failed outcome skips the limit query and returns FAILED, with a message naming the
        // device's result.
        if (income.getState() == IncomeState.ACCEPT_FAILED || income.getState() == IncomeState.REFUSE_FAILED) {
            return new IncomeResult(IncomeProcessingResult.FAILED, true,
                    String.format("Device reported %s for income [%d] of recharging session [%d]", processingInstructionResult, sequenceId, rechargingSessionId));
        }
        return new IncomeResult(IncomeProcessingResult.DONE, limitReached(rechargingSession), null);
    }

    /**
     * The order matters here. Marking unreported items as ERROR first keeps them out of the totals
     * and the deposit. checkTotals counts ACCEPTED before deposit turns those incomes into
     * ACCOUNTED, because afterwards nothing would be ACCEPTED and every session would log a
     * mismatch. A mismatch is only logged, and the session is closed anyway.
     */
    @Override
    public void finishRechargingSession(long rechargingSessionId, int totalItems, BigDecimal total,
            RechargingSessionResult rechargingSessionResult) {
        RechargingSession rechargingSession = getOpenRechargingSession(rechargingSessionId);
        markUnfinishedIncomes(rechargingSession);
        checkTotals(rechargingSession, totalItems, total, IncomeState.ACCEPTED);
        deposit(rechargingSession);
        rechargingSession.setState(RechargingSessionState.CLOSED);
        rechargingSessionDao.update(rechargingSession);
        LOGGER.info("Finished recharging session [{}] with result {}, accounted {}", rechargingSessionId, rechargingSessionResult,
                rechargingSession.getAccountedAmount());
    }

    /**
     * Always throws: offline entries attach to a session that was started online and has not been
     * closed.
     */
    @Override
    @Deprecated
    public void startOfflineRechargingSession(long rechargingSessionId) {
        throw new UnsupportedOperationException("Offline recharging continues a session started online");
    }

    /**
     * Changes the given descriptors in place and returns the same collection. A descriptor is
     * ENABLE only when its numeric currency code equals the system currency, and every other
     * descriptor is DISABLE.
     */
    @Override
    public Collection<CashDescriptor> getSpmRechargingConfiguration(Collection<CashDescriptor> cashDescriptors, long rechargingSessionId) {
        int systemCurrency = getSystemCurrencyIsoCode();
        for (CashDescriptor cashDescriptor : cashDescriptors) {
            cashDescriptor.setState(cashDescriptor.getCurrencyIsoCode() == systemCurrency ? CashItemState.ENABLE : CashItemState.DISABLE);
        }
        return cashDescriptors;
    }

    /**
     * Works on OPEN or DISCONNECTED sessions and rejects entries whose currency is not the system
     * currency.
     */
    @Override
    public void processOfflineLogIncome(OfflineLogIncome offlineLogIncome) {
        RechargingSession rechargingSession = getUnclosedRechargingSession(offlineLogIncome.getRechargingSessionId());
        Validate.isTrue(offlineLogIncome.getCurrencyIsoCode() == getSystemCurrencyIsoCode(), ErrorMessageKey.INVALID_VALUE,
                "Offline income currency [%d] is not the system currency", offlineLogIncome.getCurrencyIsoCode());

        // Looking the income up by sequence id first means a logged entry for an item already
        // recorded online updates that income instead of adding a second one.
        Income income = incomeDao.findByRechargingAndSequenceId(rechargingSession.getId(), offlineLogIncome.getSequenceId());
        if (income == null) {
            // A new entry is created with the device's timestamp converted to UTC milliseconds,
            // not with the server time.
            income = addIncome(rechargingSession, offlineLogIncome.getSequenceId(), offlineLogIncome.getValue(), offlineLogIncome.getMoneyType(),
                    IncomeState.CREATED, new DateTime(FpbUtils.fpbTimeToMilliseconds(offlineLogIncome.getTimestamp()), DateTimeZone.UTC));
        }
        // Already deposited incomes are left untouched, so replaying the same log entry never
        // changes what was deposited.
        if (income.getState() == IncomeState.ACCOUNTED || income.getState() == IncomeState.ACCOUNTED_OFFLINE) {
            LOGGER.info("Offline income {} is already accounted", offlineLogIncome);
            return;
        }
        switch (offlineLogIncome.getOfflineProcessingInstructionResult()) {
            case ACCEPT_OK:
                income.setState(IncomeState.ACCEPTED);
                break;
            case REFUSE_OK:
                income.setState(IncomeState.REFUSED);
                break;
            case ACCEPT_FAILED:
                income.setState(IncomeState.ACCEPT_FAILED);
                break;
            case REFUSE_FAILED:
                income.setState(IncomeState.REFUSE_FAILED);
                break;
            // A result outside the four known outcomes is recorded as ERROR.
            default:
                income.setState(IncomeState.ERROR);
                break;
        }
        incomeDao.update(income);
        LOGGER.info("Offline income {} recorded as {}", offlineLogIncome, income.getState());
    }

    /**
     * Unlike deposit(), this uses offlineSpmDeposit, marks incomes ACCOUNTED_OFFLINE and does not
     * add an event to the SPM's unclosed deposits. The totals count both ACCOUNTED and
     * ACCOUNTED_OFFLINE, so incomes already deposited when the session disconnected also match the
     * device's report.
     */
    @Override
    public void finishOfflineRechargingSession(long rechargingSessionId, BigDecimal totalValue, int totalItems, int incompleteCount,
            OfflineRechargingSessionSummary summary, long timestamp) {
        RechargingSession rechargingSession = getUnclosedRechargingSession(rechargingSessionId);
        markUnfinishedIncomes(rechargingSession);

        BigDecimal amount = sumOf(rechargingSession, IncomeState.ACCEPTED);
        // A zero sum makes no deposit and leaves the income states as they are.
        if (amount.signum() > 0) {
            depositAndWithdrawalService.offlineSpmDeposit(rechargingSession.getMoneyAccount().getAccountOwner(), amount,
                    depositDescription(rechargingSession), rechargingSession);
            setIncomeStates(rechargingSession, IncomeState.ACCEPTED, IncomeState.ACCOUNTED_OFFLINE);
        }
        checkTotals(rechargingSession, totalItems, totalValue, IncomeState.ACCOUNTED, IncomeState.ACCOUNTED_OFFLINE);
        // A summary other than OK, or incomplete items, only produce a warning. The session is
        // still closed.
        if (summary != OfflineRechargingSessionSummary.OK || incompleteCount > 0) {
            LOGGER.warn("Offline recharging session [{}] finished {} with {} incomplete incomes", rechargingSessionId, summary, incompleteCount);
        }
        rechargingSession.setState(RechargingSessionState.CLOSED);
        rechargingSessionDao.update(rechargingSession);
        LOGGER.info("Finished offline recharging session [{}], deposited {} offline", rechargingSessionId, amount);
    }

    /**
     * Takes no lock and checks no session state. When the channel's user gave no locale, the JVM
     * default locale is used.
     */
    @Override
    public CreditInfo getCreditInfo(long rechargingSessionId, ChannelScope channelScope) {
        RechargingSession rechargingSession = rechargingSessionDao.getRechargingSession(rechargingSessionId);
        Validate.notNull(rechargingSession, ErrorMessageKey.INVALID_RECHARGING_SESSION_ID, "Invalid recharging session id [%d]", rechargingSessionId);
        Locale locale = channelScope.getUserSession().getUserSpecifiedLocale();
        return userSessionService.getCreditInfo(rechargingSession.getUserSession().getId(), locale != null ? locale : Locale.getDefault(),
                Metadata.ypsSpmRechargingMetadata(rechargingSessionId));
    }

    /**
     * Returns false instead of failing when the session is missing or not OPEN, so a repeated
     * disconnect does nothing. DISCONNECTED, unlike CLOSED, still lets the offline methods work on
     * the session. No totals are checked because the device sent none.
     */
    @Override
    public boolean disconnectRechargingSession(Long rechargingSessionId) {
        RechargingSession rechargingSession = rechargingSessionDao.getWriteLockedRechargingSession(rechargingSessionId);
        if (rechargingSession == null || rechargingSession.getState() != RechargingSessionState.OPEN) {
            return false;
        }
        markUnfinishedIncomes(rechargingSession);
        deposit(rechargingSession);
        rechargingSession.setState(RechargingSessionState.DISCONNECTED);
        rechargingSessionDao.update(rechargingSession);
        LOGGER.warn("Recharging session [{}] disconnected, accounted {}", rechargingSessionId, rechargingSession.getAccountedAmount());
        return true;
    }

    /**
     * Loads the session through the write-locked read, then requires that it exists and is OPEN.
     */
    private RechargingSession getOpenRechargingSession(long rechargingSessionId) {
        RechargingSession rechargingSession = rechargingSessionDao.getWriteLockedRechargingSession(rechargingSessionId);
        Validate.notNull(rechargingSession, ErrorMessageKey.INVALID_RECHARGING_SESSION_ID, "Invalid recharging session id [%d]", rechargingSessionId);
        Validate.isTrue(rechargingSession.getState() == RechargingSessionState.OPEN, ErrorMessageKey.INVALID_RECHARGING_SESSION_STATE,
                "Invalid recharging session state. Expected [%s], actual [%s]", RechargingSessionState.OPEN, rechargingSession.getState());
        return rechargingSession;
    }

    /**
     * Accepts every state except CLOSED. The error message names DISCONNECTED as the expected
     * state.
     */
    private RechargingSession getUnclosedRechargingSession(long rechargingSessionId) {
        RechargingSession rechargingSession = rechargingSessionDao.getWriteLockedRechargingSession(rechargingSessionId);
        Validate.notNull(rechargingSession, ErrorMessageKey.INVALID_RECHARGING_SESSION_ID, "Invalid recharging session id [%d]", rechargingSessionId);
        Validate.isTrue(rechargingSession.getState() != RechargingSessionState.CLOSED, ErrorMessageKey.INVALID_RECHARGING_SESSION_STATE,
                "Invalid recharging session state. Expected [%s], actual [%s]", RechargingSessionState.DISCONNECTED, rechargingSession.getState());
        return rechargingSession;
    }

    /**
     * The income is added to the session's collection as well as saved, so sumOf, checkTotals and
     * setIncomeStates in the same call see it without a reload.
     */
    private Income addIncome(RechargingSession rechargingSession, int sequenceId, BigDecimal value, MoneyType type, IncomeState state,
            DateTime createdDate) {
        Income income = Income.of(rechargingSession, sequenceId, value, type, state, createdDate);
        rechargingSession.getIncomes().add(income);
        incomeDao.save(income);
        return income;
    }

    private boolean limitReached(RechargingSession rechargingSession) {
        return depositAndWithdrawalService.depositWillExceedMaximumLimit(rechargingSession.getCustomer(), rechargingSession.getAmount());
    }

    /**
     * Held incomes the device never reported a result for.
     */
    private void markUnfinishedIncomes(RechargingSession rechargingSession) {
        // Turns CREATED into ERROR before any summing, so these items never reach a deposit or the
        // ACCEPTED totals.
        setIncomeStates(rechargingSession, IncomeState.CREATED, IncomeState.ERROR);
    }

    /**
     * Example: incomes of 10 ACCEPTED, 20 ACCEPTED and 5 REFUSED give one deposit of 30. The
     * ACCEPTED to ACCOUNTED move afterwards means a later deposit call on the same session finds
     * nothing left to deposit.
     */
    private void deposit(RechargingSession rechargingSession) {
        BigDecimal amount = sumOf(rechargingSession, IncomeState.ACCEPTED);
        if (amount.signum() == 0) {
            return;
        }
        SpmDepositEvent event = depositAndWithdrawalService.spmDeposit(rechargingSession.getMoneyAccount().getAccountOwner(), amount,
                depositDescription(rechargingSession), rechargingSession);
        // The deposit event is also added to the SPM's list of unclosed deposits.
        rechargingSession.getUserSession().getSpm().getUnclosedDeposits().add(event);
        setIncomeStates(rechargingSession, IncomeState.ACCEPTED, IncomeState.ACCOUNTED);
        LOGGER.info("Deposited {} from recharging session [{}]", amount, rechargingSession.getId());
    }

    private String depositDescription(RechargingSession rechargingSession) {
        return String.format("Payment machine recharging session %d", rechargingSession.getId());
    }

    /**
     * An income counts when its state is any of the given states. compareTo ignores scale, so 10.0
     * and 10.00 match. A difference is only logged.
     */
    private void checkTotals(RechargingSession rechargingSession, int totalItems, BigDecimal total, IncomeState... states) {
        BigDecimal amount = BigDecimal.ZERO;
        int items = 0;
        for (Income income : rechargingSession.getIncomes()) {
            if (Arrays.asList(states).contains(income.getState())) {
                amount = amount.add(income.getValue());
                items++;
            }
        }
        if (amount.compareTo(total) != 0 || items != totalItems) {
            LOGGER.warn("Recharging session [{}]: device reports {} in {} items, server accounts {} in {} items",
                    rechargingSession.getId(), total, totalItems, amount, items);
        }
    }

    /**
     * Returns ZERO when no income is in the state.
     */
    private BigDecimal sumOf(RechargingSession rechargingSession, IncomeState state) {
        BigDecimal result = BigDecimal.ZERO;
        for (Income income : rechargingSession.getIncomes()) {
            if (income.getState() == state) {
                result = result.add(income.getValue());
            }
        }
        return result;
    }

    /**
     * Changes only the matching incomes in the session's collection; incomes in other states are
     * left alone.
     */
    private void setIncomeStates(RechargingSession rechargingSession, IncomeState from, IncomeState to) {
        for (Income income : rechargingSession.getIncomes()) {
            if (income.getState() == from) {
                income.setState(to);
            }
        }
    }

    /**
     * Resolves the configured currency with java.util.Currency and returns its ISO 4217 numeric
     * code, for example 978 for the euro. An unknown code makes Currency.getInstance throw.
     */
    private int getSystemCurrencyIsoCode() {
        return Currency.getInstance(configuration.getProperty(ConfigurationProperties.CURRENCY)).getNumericCode();
    }
}
