/*
 * Declares the administration operations for periodic recharges as signatures only. Queries return
 * plain lists, single entities or paged FilterResult results, and bulk operations take collections
 * of ids. Creation and update take a full set of schedule fields. Several overloads manage which
 * customers are assigned to a recharge, keyed either by String identifiers or by Long ids.
 */
package com.bridalio.vault.service.administration;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.DayOfWeek;
import com.bridalio.vault.domain.Month;
import com.bridalio.vault.domain.Operator;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.domain.recharge.RechargeState;
import com.bridalio.vault.domain.recharge.RechargeStrategy;
import com.bridalio.vault.domain.schedulingperiod.SchedulingPeriodType;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import org.joda.time.LocalDate;

public interface PeriodicRechargeAdministrationService {

    /**
     * Combines a customer GUID string, a RechargeState and a BaseFilter, and returns a paged
     * FilterResult rather than the plain List that getRechargesByState and getAllPeriodicRecharges
     * return.
     */
    FilterResult<PeriodicRecharge> getPeriodicRecharges(String customerGuid, RechargeState state, BaseFilter filter);

    List<PeriodicRecharge> getRechargesByState(RechargeState state);

    List<PeriodicRecharge> getAllPeriodicRecharges();

    PeriodicRecharge getPeriodicRecharge(Long id);

    List<PeriodicRecharge> getPeriodicRechargesForCustomerId(Long customerId);

    /**
     * enableRecharges, disableRecharges and removeRecharges each take a Collection of ids, so one
     * call covers many recharges.
     */
    void enableRecharges(Collection<Long> ids);

    void disableRecharges(Collection<Long> ids);

    void removeRecharges(Collection<Long> ids);

    /**
     * createRecharge and updateRecharge take the same schedule parameters in the same order. Only
     * create returns a PeriodicRecharge, and update names its target by a primitive long, so a
     * null id cannot be passed.
     */
    PeriodicRecharge createRecharge(String internalName, RechargeStrategy rechargeStrategy, BigDecimal amount, SchedulingPeriodType schedulingPeriodType,
                                    Integer interval, DayOfWeek day, Integer dayInMonth, Month month, LocalDate startDate, RechargeState rechargeState,
                                    String description, ApiUser apiUser);

    void updateRecharge(long id, String internalName, RechargeStrategy rechargeStrategy, BigDecimal amount, SchedulingPeriodType schedulingPeriodType,
                        Integer interval, DayOfWeek day, Integer dayInMonth, Month month, LocalDate startDate, RechargeState rechargeState,
                        String description, ApiUser apiUser);

    /**
     * This overload is keyed by recharge id and String customer identifiers; the next one takes a
     * PeriodicRecharge object and numeric Long customer ids instead.
     */
    void assignCustomersToPeriodicRecharge(Long rechargeId, List<String> customerIdentifiers);

    void assignCustomersToPeriodicRecharge(PeriodicRecharge recharge, List<Long> customerIds);

    /**
     * Takes String identifiers, while unassignCustomer below takes Long customer ids for the same
     * recharge.
     */
    void removeCustomersToPeriodicRechargeAssignment(Long rechargeId, List<String> customerIdentifiers);

    PeriodicRecharge getPeriodicRechargeWithAccounts(Long id);

    /**
     * Returns one boolean for a whole list of recharge ids.
     */
    boolean isAtLeastOneRechargeEnabled(List<Long> rechargeIds);

    PeriodicRecharge getPeriodicRechargeWithCustomers(Long id);

    Customer getCustomerAssignedToPeriodicRecharge(Long rechargeId, String customerGuid);

    FilterResult<Customer> getAssignedCustomers(Long id, String query, CustomerState customerState, BigDecimal balance, Operator operator, BaseFilter filter);

    FilterResult<Customer> getPartiallyInitializedCustomersAssignedTo(Long id, BaseFilter filter);

    /**
     * Takes a single String lookup key, unlike the list-taking assignCustomersToPeriodicRecharge
     * overloads.
     */
    void assignCustomerToPeriodicRecharge(Long rechargeId, String customerLookupKey);

    void unassignCustomer(Long rechargeId, List<Long> customerIds);

    FilterResult<PeriodicRecharge> suggestRecharges(String query, BaseFilter filter);

    /**
     * Receives a Customer entity and PeriodicRecharge objects rather than their ids.
     */
    void resetCustomerRecharges(Customer customer, List<PeriodicRecharge> wantedRecharges);
}
