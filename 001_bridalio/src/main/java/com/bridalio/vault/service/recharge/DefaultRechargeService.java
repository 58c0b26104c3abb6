/*
 * Manages periodic recharges and keeps each one's scheduler trigger in step with its state:
 * creating or enabling an enabled recharge adds a trigger, while disabling, deleting or updating
 * to a non-enabled state removes it. Update, enable, disable, delete and execute first load the
 * recharge through getWriteLockedRecharge and fail with EntityNotFoundException for an unknown id.
 * executeRecharge raises each assigned customer's virtual account at the recharge's merchant
 * according to the recharge strategy and audits every raise as a RechargeEvent. Customer lookups
 * and auditing use customerDao and auditService, both inherited from
 * BaseCustomerBalanceChangeService.
 */
package com.bridalio.vault.service.recharge;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.dao.MoneyAccountDao;
import com.bridalio.vault.dao.PeriodicRechargeDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.Operator;
import com.bridalio.vault.domain.VirtualMoneyAccount;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.domain.recharge.RechargeState;
import com.bridalio.vault.domain.recharge.RechargeStrategy;
import com.bridalio.vault.domain.recharge.audit.RechargeEvent;
import com.bridalio.vault.domain.schedulingperiod.PaymentSchedulingPeriod;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.service.paymentsystem.BaseCustomerBalanceChangeService;
import com.bridalio.vault.service.scheduling.SchedulingService;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Periodic recharges top up the virtual accounts that assigned customers have for the recharge's API user; the
 * vault {@link SchedulingService} runs each enabled recharge by its period.
 */
@Service
@Transactional
public class DefaultRechargeService extends BaseCustomerBalanceChangeService implements RechargeService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultRechargeService.class);

    @Autowired
    private PeriodicRechargeDao periodicRechargeDao;

    @Autowired
    private MoneyAccountDao moneyAccountDao;

    @Autowired
    private SchedulingService schedulingService;

    @Override
    public PeriodicRecharge createRecharge(String name, LocalDate startDate, BigDecimal amount, String description, RechargeState state,
                                           RechargeStrategy strategy, PaymentSchedulingPeriod period, ApiUser merchant) {
        // The cheap field checks run first; the name uniqueness query runs last, so bad input is
        // rejected before the database is asked.
        validateRecharge(name, amount, state, strategy, period, merchant);
        validateStartDate(startDate);
        validateUniqueName(name);

        // The local start date becomes midnight UTC, so a recharge starting on a given day is
        // stored as 00:00 UTC of that day, whatever the server zone.
        PeriodicRecharge recharge = PeriodicRecharge.of(name, startDate.toDateTimeAtStartOfDay(DateTimeZone.UTC), amount, description, state, strategy, period, merchant);
        periodicRechargeDao.save(recharge);
        // The flush sends the insert to the database before createTrigger runs, so a failure
        // writing the row surfaces before any trigger exists.
        periodicRechargeDao.flush();
        // Only an enabled recharge gets a trigger here; a disabled one gets its trigger later from
        // enableRecharge or from updateRecharge.
        if (state == RechargeState.ENABLED) {
            schedulingService.createTrigger(recharge);
        }
        LOGGER.info("Created periodic recharge [id:{}, name:{}, state:{}]", recharge.getId(), name, state);
        return recharge;
    }

    @Override
    public void updateRecharge(long rechargeId, String name, LocalDate startDate, BigDecimal amount, String description, RechargeState state,
                               RechargeStrategy strategy, PaymentSchedulingPeriod period, ApiUser merchant) {
        validateRecharge(name, amount, state, strategy, period, merchant);
        // The start date is checked for null here because validateStartDate runs only when the
        // date changes.
        Validate.notNull(startDate, "startDate cannot be null");
        PeriodicRecharge recharge = getWriteLockedRecharge(rechargeId);
        DateTime newStartDate = startDate.toDateTimeAtStartOfDay(DateTimeZone.UTC);
        // An unchanged start date is accepted even if it now lies in the past; only a changed date
        // must be today or later. For example, a recharge edited ten days after its start, keeping
        // that start, passes.
        if (!newStartDate.isEqual(recharge.getStartDate())) {
            validateStartDate(startDate);
        }
        String previousName = recharge.getName();
        // the caller has deleted the old period: the recharge holds the new one before the name query flushes the session
        recharge.update(previousName, newStartDate, amount, description, state, strategy, period, merchant);
        // The name is checked only when it changes; otherwise validateUniqueName would find this
        // very recharge and reject the update.
        if (!name.equals(previousName)) {
            validateUniqueName(name);
            recharge.update(name, newStartDate, amount, description, state, strategy, period, merchant);
        }
        periodicRechargeDao.update(recharge);
        // An enabled recharge has its trigger replaced and is given the name it had before this
        // call, because the recharge itself now holds the new name; any other state drops the
        // trigger.
        if (state == RechargeState.ENABLED) {
            schedulingService.replaceTrigger(recharge, previousName);
        } else {
            schedulingService.deleteTrigger(recharge);
        }
        LOGGER.info("Updated periodic recharge [id:{}, name:{}, state:{}]", rechargeId, name, state);
    }

    @Override
    public void enableRecharge(long rechargeId) {
        PeriodicRecharge recharge = getWriteLockedRecharge(rechargeId);
        // An already enabled recharge is left as it is, so a repeated call writes nothing and does
        // not call createTrigger again.
        if (recharge.getState() != RechargeState.ENABLED) {
            recharge.setState(RechargeState.ENABLED);
            periodicRechargeDao.update(recharge);
            schedulingService.createTrigger(recharge);
            LOGGER.info("Enabled periodic recharge [id:{}, name:{}]", rechargeId, recharge.getName());
        }
    }

    @Override
    public void disableRecharge(long rechargeId) {
        PeriodicRecharge recharge = getWriteLockedRecharge(rechargeId);
        // An already disabled recharge is left as it is, so a repeated call writes nothing and
        // does not call deleteTrigger.
        if (recharge.getState() != RechargeState.DISABLED) {
            recharge.setState(RechargeState.DISABLED);
            periodicRechargeDao.update(recharge);
            schedulingService.deleteTrigger(recharge);
            LOGGER.info("Disabled periodic recharge [id:{}, name:{}]", rechargeId, recharge.getName());
        }
    }

    @Override
    public void deleteRecharge(long rechargeId) {
        PeriodicRecharge recharge = getWriteLockedRecharge(rechargeId);
        // A recharge still counted by entitlements cannot be deleted; the count is taken while the
        // write lock from the line above is held.
        Validate.isTrue(periodicRechargeDao.countOfAssignedEntitlements(recharge) == 0, ErrorMessageKey.REMOVE_RECHARGE_ASSIGNED_TO_ENTITLEMENT,
                "Periodic recharge [%s] is used by entitlements", recharge.getName());
        // Each customer drops the recharge and the recharge's customer set is then cleared, so the
        // association is removed from both sides before the delete.
        for (Customer customer : recharge.getCustomers()) {
            customer.removePeriodicRecharge(recharge);
        }
        recharge.getCustomers().clear();
        schedulingService.deleteTrigger(recharge);
        periodicRechargeDao.delete(recharge);
        LOGGER.info("Deleted periodic recharge [id:{}, name:{}]", rechargeId, recharge.getName());
    }

    @Override
    @Transactional(readOnly = true)
    public FilterResult<PeriodicRecharge> getRechargesByFilter(String customerGuid, RechargeState state, BaseFilter filter) {
        return periodicRechargeDao.getRechargesByFilter(customerGuid, state, filter);
    }

    @Override
    @Transactional(readOnly = true)
    public List<PeriodicRecharge> getAllRecharges() {
        return periodicRechargeDao.getAllRecharges();
    }

    @Override
    @Transactional(readOnly = true)
    public List<PeriodicRecharge> getRechargesByState(RechargeState state) {
        return periodicRechargeDao.getRechargesByState(state);
    }

    @Override
    public void executeRecharge(String name, Metadata metadata) {
        // The name lookup only supplies the id, and the recharge is then reloaded under the write
        // lock. An unknown name throws EntityNotFoundException with INVALID_RECHARGE_NAME.
        PeriodicRecharge recharge = getWriteLockedRecharge(getRechargeByName(name).getId());
        // A run for a recharge that is not enabled is logged and changes no balance.
        if (recharge.getState() != RechargeState.ENABLED) {
            LOGGER.info("Periodic recharge [{}] is not executed, it is [{}]", name, recharge.getState());
            return;
        }
        // Only customers whose balance actually rose are counted. For example, the log shows 3 of
        // 5 when two customers already had enough under RECHARGE_TO_AMOUNT.
        List<Long> customerIds = periodicRechargeDao.getAssignedCustomerIdsLocked(name);
        int recharged = 0;
        // The customer query is skipped when nobody is assigned.
        if (!customerIds.isEmpty()) {
            for (Customer customer : customerDao.getCustomers(customerIds)) {
                if (recharge(recharge, customer, metadata)) {
                    recharged++;
                }
            }
        }
        LOGGER.info("Periodic recharge [{}] recharged {} of {} assigned customers", name, recharged, customerIds.size());
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = EntityNotFoundException.class)
    public PeriodicRecharge getRecharge(long rechargeId) {
        // noRollbackFor keeps a not-found from marking a surrounding transaction rollback-only, so
        // a caller that goes through the proxy may catch it and carry on.
        return found(periodicRechargeDao.getRecharge(rechargeId), rechargeId);
    }

    @Override
    public void assignCustomersToPeriodicRecharge(Long rechargeId, List<String> customerGuids) {
        // The result is discarded; the call only makes an unknown id throw EntityNotFoundException
        // before anything is assigned.
        getRecharge(rechargeId);
        // getCustomerIds rejects an empty guid list, as well as any guid that resolves to no id.
        periodicRechargeDao.assignCustomers(rechargeId, getCustomerIds(customerGuids));
    }

    @Override
    public void removeCustomersFromPeriodicRecharge(Long rechargeId, List<String> customerGuids) {
        // As in the assign method, the lookup only verifies that the recharge exists.
        getRecharge(rechargeId);
        periodicRechargeDao.unassignCustomersFromRecharge(rechargeId, getCustomerIds(customerGuids));
    }

    @Override
    @Transactional(readOnly = true)
    public List<PeriodicRecharge> getPeriodicRechargesForCustomerId(Long customerId) {
        return periodicRechargeDao.getPeriodicRechargesForCustomerId(customerId);
    }

    @Override
    @Transactional(readOnly = true)
    public PeriodicRecharge getPeriodicRechargeWithAccounts(Long rechargeId) {
        return found(periodicRechargeDao.getPeriodicRechargeWithAccounts(rechargeId), rechargeId);
    }

    @Override
    @Transactional(readOnly = true)
    public FilterResult<Customer> getAssignedCustomers(Long rechargeId, String searchText, CustomerState state, BigDecimal balance, Operator operator,
                                                       BaseFilter filter) {
        // An unknown recharge id fails in getRecharge before the customer query runs.
        return periodicRechargeDao.getAssignedCustomers(getRecharge(rechargeId), searchText, state, balance, operator, filter);
    }

    @Override
    @Transactional(readOnly = true)
    public FilterResult<Customer> getPartiallyInitializedCustomersAssignedTo(Long rechargeId, BaseFilter filter) {
        return periodicRechargeDao.getPartiallyInitializedCustomersAssignedTo(getRecharge(rechargeId), filter);
    }

    @Override
    public void assignCustomersToPeriodicRecharge(PeriodicRecharge recharge, List<Long> customerIds) {
        // Unlike the guid overload, an empty list is a silent no-op here rather than an error, and
        // the recharge is not reloaded.
        if (!customerIds.isEmpty()) {
            periodicRechargeDao.assignCustomers(recharge.getId(), customerIds);
        }
    }

    @Override
    public void disableRechargesForMerchant(Long merchantId) {
        // Each recharge goes through disableRecharge, so each one is locked, already disabled ones
        // are skipped and enabled ones lose their trigger.
        periodicRechargeDao.getRechargesByMerchant(merchantId).forEach(recharge -> disableRecharge(recharge.getId()));
    }

    @Override
    public void deleteRechargesForMerchant(Long merchantId) {
        // Each recharge goes through deleteRecharge, so one still used by entitlements fails that
        // check and ends the loop with its exception.
        periodicRechargeDao.getRechargesByMerchant(merchantId).forEach(recharge -> deleteRecharge(recharge.getId()));
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = EntityNotFoundException.class)
    public PeriodicRecharge getRechargeByName(String name) {
        PeriodicRecharge recharge = periodicRechargeDao.getRechargeByName(name);
        if (recharge == null) {
            throw new EntityNotFoundException("Recharge name [%s] is invalid", ErrorMessageKey.INVALID_RECHARGE_NAME, name);
        }
        return recharge;
    }

    @Override
    @Transactional(readOnly = true)
    public FilterResult<PeriodicRecharge> suggestRecharges(String searchText, BaseFilter filter) {
        // A null search text is rejected, while an empty one is passed on to the DAO.
        Validate.notNull(searchText, "'searchText' cannot be null");
        return periodicRechargeDao.periodicRechargesSuggestionFilter(searchText, filter);
    }

    /**
     * RECHARGE_BY_AMOUNT adds the amount, RECHARGE_TO_AMOUNT adds what the virtual balance lacks to reach the amount.
     *
     * @return true if the customer's virtual balance was raised
     */
    private boolean recharge(PeriodicRecharge recharge, Customer customer, Metadata metadata) {
        ApiUser merchant = recharge.getMerchant();
        // This is the customer's virtual account at the recharge's merchant, taken from
        // getOrCreateLockedVirtualAccount; its balance feeds the RECHARGE_TO_AMOUNT difference
        // below.
        VirtualMoneyAccount account = getOrCreateLockedVirtualAccount(customer, merchant);
        // Take an amount of 50. RECHARGE_BY_AMOUNT adds 50 whatever the balance.
        // RECHARGE_TO_AMOUNT adds 20 to a balance of 30, and for a balance of 70 computes -20,
        // which is clamped to 0. Any strategy other than RECHARGE_BY_AMOUNT takes the second
        // branch.
        BigDecimal addedAmount = recharge.getStrategy() == RechargeStrategy.RECHARGE_BY_AMOUNT
                ? recharge.getAmount()
                : recharge.getAmount().subtract(account.getBalance()).max(BigDecimal.ZERO);
        // Zero means the balance already met the target, so no account update and no audit event
        // are written. RECHARGE_BY_AMOUNT only lands here if the stored amount is zero, which
        // create and update reject.
        if (addedAmount.signum() == 0) {
            return false;
        }
        account.increaseBalance(addedAmount);
        moneyAccountDao.update(account);

        // The event records both the configured amount and the amount actually added, for example
        // 50 and 20 in the example above.
        RechargeEvent event = RechargeEvent.of(DateUtil.nowUtc(), recharge.getAmount(), addedAmount, recharge.getStrategy(), customer, merchant,
                recharge.getName());
        // Final balances are read after the increase, so the event shows the state the customer
        // was left in.
        event.setFinalVirtualBalance(account.getBalance());
        event.setFinalPersonalBalance(getPersonalAccountBalance(customer, metadata));
        auditService.save(event, metadata);
        LOGGER.debug("Periodic recharge [{}] added [{}] to customer [{}]", recharge.getName(), addedAmount, customer.getGuid());
        return true;
    }

    private List<Long> getCustomerIds(List<String> customerGuids) {
        List<Long> customerIds = customerDao.getCustomerIds(customerGuids);
        // An empty list is rejected, and so is any list where a guid found no id; for example,
        // three guids with two ids found fails with INVALID_CUSTOMER_GUID.
        Validate.isTrue(!customerGuids.isEmpty() && customerIds.size() == customerGuids.size(), ErrorMessageKey.INVALID_CUSTOMER_GUID,
                "Some of the customers [%s] do not exist or are not enabled", customerGuids);
        return customerIds;
    }

    private PeriodicRecharge getWriteLockedRecharge(long rechargeId) {
        // Update, enable, disable, delete and executeRecharge all start here, so each of them
        // holds the DAO's write lock before it reads the state.
        return found(periodicRechargeDao.getWriteLockedRecharge(rechargeId), rechargeId);
    }

    /**
     * A null lookup becomes EntityNotFoundException with INVALID_RECHARGE_ID.
     */
    private static PeriodicRecharge found(PeriodicRecharge recharge, Long rechargeId) {
        if (recharge == null) {
            throw new EntityNotFoundException("Recharge id [%d] is invalid", ErrorMessageKey.INVALID_RECHARGE_ID, rechargeId);
        }
        return recharge;
    }

    private void validateRecharge(String name, BigDecimal amount, RechargeState state, RechargeStrategy strategy, PaymentSchedulingPeriod period,
                                  ApiUser merchant) {
        Validate.notBlank(name, "name cannot be blank");
        Validate.notNull(amount, "amount cannot be null");
        // Zero and negative amounts fail with AMOUNT_TOO_LOW; compareTo ignores scale, so 0.00 is
        // rejected as well.
        Validate.isTrue(amount.compareTo(BigDecimal.ZERO) > 0, ErrorMessageKey.AMOUNT_TOO_LOW, "amount [%s] must be > 0", amount);
        Validate.notNull(state, "state cannot be null");
        Validate.notNull(strategy, "strategy cannot be null");
        Validate.notNull(period, "period cannot be null");
        Validate.notNull(merchant, "merchant cannot be null");
    }

    private void validateStartDate(LocalDate startDate) {
        Validate.notNull(startDate, "startDate cannot be null");
        // LocalDate.now() uses the JVM default zone, while the stored start is midnight UTC; a
        // start of today passes and yesterday fails.
        Validate.isTrue(!startDate.isBefore(LocalDate.now()), ErrorMessageKey.START_DATE_CANNOT_BE_IN_THE_PAST, "Start date [%s] is in the past",
                startDate);
    }

    private void validateUniqueName(String name) {
        // Any recharge with this name counts, including the one being updated, which is why
        // updateRecharge calls this only for a changed name.
        if (periodicRechargeDao.getRechargeByName(name) != null) {
            throw new IllegalInputException("Periodic recharge [%s] already exists", ErrorMessageKey.PERIODIC_RECHARGE_NAME_ALREADY_EXIST, name);
        }
    }
}
