/*
 * Spring service that exposes periodic-recharge administration over RechargeService, CustomerDao
 * and MoneyAccountDao. Most reads and bulk enable, disable and delete calls are passed straight to
 * RechargeService. Creating and updating a recharge first checks that the fields required by the
 * chosen scheduling period type are present. It then builds a PaymentSchedulingPeriod with
 * SchedulingPeriodBuilder, and an update deletes the recharge's old period before building the new
 * one. Customer assignment is either delegated or done here by changing the customer's recharge
 * set and updating the customer.
 */
package com.bridalio.vault.service.administration;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Sets;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.dao.CustomerDao;
import com.bridalio.vault.dao.MoneyAccountDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.DayOfWeek;
import com.bridalio.vault.domain.Month;
import com.bridalio.vault.domain.Operator;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.domain.recharge.RechargeState;
import com.bridalio.vault.domain.recharge.RechargeStrategy;
import com.bridalio.vault.domain.schedulingperiod.PaymentSchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.SchedulingPeriodType;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.service.recharge.RechargeService;
import com.bridalio.vault.service.recharge.SchedulingPeriodBuilder;
import com.bridalio.vault.util.Validate;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import org.hibernate.Hibernate;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DefaultPeriodicRechargeAdministrationService implements PeriodicRechargeAdministrationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultPeriodicRechargeAdministrationService.class);

    @Autowired
    private RechargeService rechargeService;

    @Autowired
    private MoneyAccountDao moneyAccountDao;

    @Autowired
    private CustomerDao customerDao;

    @Override
    @Transactional(readOnly = true)
    public FilterResult<PeriodicRecharge> getPeriodicRecharges(String customerGuid, RechargeState rechargeState, BaseFilter filter) {
        return rechargeService.getRechargesByFilter(customerGuid, rechargeState, filter);
    }

    @Override
    @Transactional(readOnly = true)
    public List<PeriodicRecharge> getAllPeriodicRecharges() {
        return rechargeService.getAllRecharges();
    }

    @Override
    @Transactional(readOnly = true)
    public List<PeriodicRecharge> getRechargesByState(RechargeState state) {
        return rechargeService.getRechargesByState(state);
    }

    @Override
    @Transactional(readOnly = true)
    public List<PeriodicRecharge> getPeriodicRechargesForCustomerId(Long customerId) {
        return rechargeService.getPeriodicRechargesForCustomerId(customerId);
    }

    @Override
    @Transactional(readOnly = true)
    public PeriodicRecharge getPeriodicRecharge(Long rechargeId) {
        // The id is checked here with NULL_ARGUMENT before delegating. Other methods that load a
        // recharge through this method, such as isAtLeastOneRechargeEnabled and unassignCustomer,
        // get the same check.
        Validate.notNull(rechargeId, ErrorMessageKey.NULL_ARGUMENT, "rechargeId cannot be null");
        return rechargeService.getRecharge(rechargeId);
    }

    /**
     * This method is not marked readOnly. It loads the recharge through the checked lookup and
     * then initializes the lazy customers collection while the Hibernate session is open, so
     * callers can read the collection after the transaction ends.
     */
    @Override
    public PeriodicRecharge getPeriodicRechargeWithCustomers(Long rechargeId) {
        PeriodicRecharge periodicRecharge = getPeriodicRecharge(rechargeId);
        Hibernate.initialize(periodicRecharge.getCustomers());
        return periodicRecharge;
    }

    /**
     * A null collection is rejected. An empty one does nothing. Ids are enabled one by one in
     * iteration order, so a failure partway through comes after the earlier ids have already been
     * handled.
     */
    @Override
    public void enableRecharges(Collection<Long> rechargeIds) {
        LOGGER.debug("Attempting to enable recharges with ids [{}]", rechargeIds);
        validateRechargeIdCollection(rechargeIds);

        for (Long rechargeId : rechargeIds) {
            rechargeService.enableRecharge(rechargeId);
        }
    }

    @Override
    public void disableRecharges(Collection<Long> rechargeIds) {
        LOGGER.debug("Attempting to disable recharges with ids [{}]", rechargeIds);
        validateRechargeIdCollection(rechargeIds);

        for (Long rechargeId : rechargeIds) {
            rechargeService.disableRecharge(rechargeId);
        }
    }

    /**
     * Deletion follows the same pattern as enable and disable: null is rejected, empty does
     * nothing, and each id is passed to RechargeService in order.
     */
    @Override
    public void removeRecharges(Collection<Long> rechargeIds) {
        LOGGER.debug("Attempting to remove recharges with ids [{}]", rechargeIds);
        validateRechargeIdCollection(rechargeIds);

        for (Long rechargeId : rechargeIds) {
            rechargeService.deleteRecharge(rechargeId);
        }
    }

    @Override
    public PeriodicRecharge createRecharge(String name, RechargeStrategy strategy, BigDecimal amount, SchedulingPeriodType periodType,
                                           Integer numberOfDaysPeriod, DayOfWeek dayOfWeek, Integer dayOfMonth, Month month, LocalDate startDate,
                                           RechargeState state, String description, ApiUser merchant) {
        LOGGER.debug("Attempting to create recharge with [name:{}, strategy:{}, amount:{}, periodType:{}, startDate:{}, state:{}, description:{}, merchant:{}]",
                     name, strategy, amount, periodType, startDate, state, description, merchant);

        // The check must run before the build, because buildSchedulingPeriod trusts its arguments.
        // For example, DAY with numberOfDaysPeriod 0 fails here with INVALID_VALUE instead of
        // producing a zero-day period.
        checkPeriod(periodType, numberOfDaysPeriod, dayOfWeek, dayOfMonth, month);

        PaymentSchedulingPeriod schedulingPeriod = buildSchedulingPeriod(periodType, numberOfDaysPeriod, dayOfWeek, dayOfMonth, month);
        return rechargeService.createRecharge(name, startDate, amount, description, state, strategy, schedulingPeriod, merchant);
    }

    @Override
    public void updateRecharge(long rechargeId, String name, RechargeStrategy strategy, BigDecimal amount, SchedulingPeriodType periodType,
                               Integer numberOfDaysPeriod, DayOfWeek dayOfWeek, Integer dayOfMonth, Month month, LocalDate startDate,
                               RechargeState state, String description, ApiUser merchant) {

        LOGGER.debug("Attempting to update recharge [id:{}] with [name:{}, strategy:{}, amount:{}, periodType:{}, startDate:{}, state:{}, description:{}, merchant:{}]", rechargeId, name, strategy, amount, periodType, startDate, state, description, merchant);

        // The helper validates first and only then deletes the recharge's current period. Invalid
        // period input therefore throws before anything is removed.
        PaymentSchedulingPeriod period = removeOldAndBuildNewSchedulingPeriod(rechargeId, periodType, numberOfDaysPeriod, dayOfWeek, dayOfMonth, month);

        rechargeService.updateRecharge(rechargeId, name, startDate, amount, description, state, strategy, period, merchant);
    }

    @Override
    public void assignCustomersToPeriodicRecharge(Long rechargeId, List<String> customerGuids) {
        LOGGER.debug("Attempting to assign customerGuids[{}] to recharge [id:{}]", customerGuids, rechargeId);
        rechargeService.assignCustomersToPeriodicRecharge(rechargeId, customerGuids);
    }

    @Override
    public void assignCustomersToPeriodicRecharge(PeriodicRecharge recharge, List<Long> customerIds) {
        LOGGER.debug("Attempting to assign customerIds[{}] to recharge [id:{}]", customerIds, recharge.getId());
        rechargeService.assignCustomersToPeriodicRecharge(recharge, customerIds);
    }

    @Override
    public void removeCustomersToPeriodicRechargeAssignment(Long rechargeId, List<String> customerGuids) {
        LOGGER.debug("Attempting to remove assignment of customerGuids[{}] from recharge [id:{}]", customerGuids, rechargeId);
        rechargeService.removeCustomersFromPeriodicRecharge(rechargeId, customerGuids);
    }

    @Override
    @Transactional(readOnly = true)
    public PeriodicRecharge getPeriodicRechargeWithAccounts(Long rechargeId) {
        return rechargeService.getPeriodicRechargeWithAccounts(rechargeId);
    }

    /**
     * anyMatch stops at the first enabled recharge. For ids [5, 7] where 5 is ENABLED, recharge 7
     * is never loaded. An empty list returns false, and a null id in the list fails the lookup's
     * null check.
     */
    @Override
    public boolean isAtLeastOneRechargeEnabled(List<Long> rechargeIds) {
        return FluentIterable.from(rechargeIds).anyMatch(rechargeId -> getPeriodicRecharge(rechargeId).getState().equals(RechargeState.ENABLED));
    }

    /**
     * A missing assignment is reported as EntityNotFoundException with INVALID_CUSTOMER_ID instead
     * of returning null.
     */
    @Override
    public Customer getCustomerAssignedToPeriodicRecharge(Long rechargeId, String customerGuid) {
        Customer customer = customerDao.getCustomerAssignedToPeriodicRecharge(rechargeId, customerGuid);
        if (customer == null) {
            throw new EntityNotFoundException("There is no customer guid [%s] with recharge id [%d]", ErrorMessageKey.INVALID_CUSTOMER_ID, customerGuid,
                                              rechargeId);
        }
        return customer;
    }

    @Override
    public FilterResult<Customer> getAssignedCustomers(Long rechargeId, String name, CustomerState state, BigDecimal balance, Operator operator,
                                                       BaseFilter filter) {
        return rechargeService.getAssignedCustomers(rechargeId, name, state, balance, operator, filter);
    }

    @Override
    public FilterResult<Customer> getPartiallyInitializedCustomersAssignedTo(Long rechargeId, BaseFilter filter) {
        return rechargeService.getPartiallyInitializedCustomersAssignedTo(rechargeId, filter);
    }

    /**
     * The lookup key must be non-blank and the id non-null. An unknown key fails validation with
     * INVALID_CUSTOMER_LOOKUP_KEY and carries the key. The recharge is then added on the customer
     * side, and the customer is updated.
     */
    @Override
    public void assignCustomerToPeriodicRecharge(Long rechargeId, String customerLookupKey) {
        Validate.notBlank(customerLookupKey, "customerLookupKey cannot be null");
        Validate.notNull(rechargeId, "rechargeId cannot be null");

        Customer customer = customerDao.findByLookupKey(customerLookupKey);
        Validate.notNull(customer, ErrorMessageKey.INVALID_CUSTOMER_LOOKUP_KEY,
                         String.format("unknown customer for lookupKey [%s]", customerLookupKey), customerLookupKey);

        PeriodicRecharge recharge = rechargeService.getRecharge(rechargeId);
        customer.addPeriodicRecharge(recharge);
        customerDao.update(customer);
    }

    /**
     * The recharge is loaded first, so a null id is rejected before any customer is touched. Each
     * customer returned by findByIds has the recharge removed and is updated on its own.
     */
    @Override
    public void unassignCustomer(Long rechargeId, List<Long> customerIds) {
        PeriodicRecharge recharge = getPeriodicRecharge(rechargeId);
        for (Customer customer : customerDao.findByIds(customerIds)) {
            customer.removePeriodicRecharge(recharge);
            customerDao.update(customer);
        }
    }

    @Override
    public FilterResult<PeriodicRecharge> suggestRecharges(String query, BaseFilter filter) {
        return rechargeService.suggestRecharges(query, filter);
    }

    /**
     * Replaces the customer's whole recharge set instead of merging. A list holding the same
     * recharge twice collapses to one entry in the HashSet, and an empty list removes all of the
     * customer's recharges.
     */
    @Override
    public void resetCustomerRecharges(Customer customer, List<PeriodicRecharge> recharges) {
        customer.setPeriodicRecharges(Sets.newHashSet(recharges));
        customerDao.update(customer);
    }

    /**
     * Requires only the fields the period type uses and ignores the rest. DAY needs a positive day
     * count, WEEK a weekday, MONTH a positive day of month, YEAR a positive day of month plus a
     * month, and END_OF_MONTH nothing. Only positivity is checked for day values here, so any
     * upper limit is left to later code.
     */
    private void checkPeriod(SchedulingPeriodType periodType, Integer numberOfDaysPeriod, DayOfWeek dayOfWeek, Integer dayOfMonth, Month month) {
        Validate.notNull(periodType, "'periodType' cannot be null");

        switch (periodType) {
            case DAY:
                Validate.notNull(numberOfDaysPeriod, "'numberOfDaysPeriod' cannot be null");
                Validate.isTrue(numberOfDaysPeriod > 0, ErrorMessageKey.INVALID_VALUE, "'numberOfDaysPeriod' has to be higher than zero");
                break;
            case WEEK:
                Validate.notNull(dayOfWeek, "'dayOfWeek' cannot be null");
                break;
            case MONTH:
                Validate.notNull(dayOfMonth, "'dayOfMonth' cannot be null");
                Validate.isTrue(dayOfMonth > 0, ErrorMessageKey.INVALID_VALUE, "'dayOfMonth' has to be higher than zero");
                break;
            case YEAR:
                Validate.notNull(dayOfMonth, "'dayOfMonth' cannot be null");
                Validate.isTrue(dayOfMonth > 0, ErrorMessageKey.INVALID_VALUE, "'dayOfMonth' has to be higher than zero");
                Validate.notNull(month, "'month' cannot be null");
                break;
            case END_OF_MONTH:
                break;
            default:
                // Reached only for a period type not listed above. It raises the same
                // INVALID_VALUE error that buildSchedulingPeriod uses.
                throw new IllegalInputException(String.format("Unknown period type [%s]", periodType), ErrorMessageKey.INVALID_VALUE, periodType);
        }
    }

    /**
     * Only null is rejected. Empty collections and null elements pass this check.
     */
    private void validateRechargeIdCollection(Collection<Long> rechargeIds) {
        Validate.notNull(rechargeIds, "rechargeIds cannot be null");
    }

    /**
     * Maps each period type to one SchedulingPeriodBuilder factory, passing only that type's
     * fields. A null periodType would throw on the switch, so callers run checkPeriod first.
     */
    private PaymentSchedulingPeriod buildSchedulingPeriod(SchedulingPeriodType periodType, Integer numberOfDaysPeriod, DayOfWeek dayOfWeek, Integer dayOfMonth, Month month) {
        switch (periodType) {
            case DAY:
                return SchedulingPeriodBuilder.dailyScheduling(numberOfDaysPeriod);
            case WEEK:
                return SchedulingPeriodBuilder.weeklyScheduling(dayOfWeek);
            case MONTH:
                return SchedulingPeriodBuilder.monthlyScheduling(dayOfMonth);
            case YEAR:
                return SchedulingPeriodBuilder.yearlyScheduling(dayOfMonth, month);
            case END_OF_MONTH:
                return SchedulingPeriodBuilder.endOfMonthScheduling();
            default:
                throw new IllegalInputException(String.format("Unknown period type [%s]", periodType), ErrorMessageKey.INVALID_VALUE, periodType);
        }
    }

    /**
     * The order is check, then delete, then build. The old period is loaded through the recharge
     * and deleted via MoneyAccountDao before the replacement is returned for the update call.
     */
    private PaymentSchedulingPeriod removeOldAndBuildNewSchedulingPeriod(long rechargeId, SchedulingPeriodType periodType, Integer numberOfDaysPeriod, DayOfWeek dayOfWeek, Integer dayOfMonth, Month month) {
        checkPeriod(periodType, numberOfDaysPeriod, dayOfWeek, dayOfMonth, month);
        moneyAccountDao.delete(rechargeService.getRecharge(rechargeId).getPeriod());
        return buildSchedulingPeriod(periodType, numberOfDaysPeriod, dayOfWeek, dayOfMonth, month);
    }

    /**
     * These setters let rechargeService and moneyAccountDao be supplied without field injection.
     * customerDao has no setter here.
     */
    public void setRechargeService(RechargeService rechargeService) {
        this.rechargeService = rechargeService;
    }

    public void setMoneyAccountDao(MoneyAccountDao moneyAccountDao) {
        this.moneyAccountDao = moneyAccountDao;
    }
}
