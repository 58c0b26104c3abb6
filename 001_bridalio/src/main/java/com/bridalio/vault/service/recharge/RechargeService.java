package com.bridalio.vault.service.recharge;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.Operator;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.domain.recharge.RechargeState;
import com.bridalio.vault.domain.recharge.RechargeStrategy;
import com.bridalio.vault.domain.schedulingperiod.PaymentSchedulingPeriod;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Recharges are created, changed and looked up here; customers are linked through assignment and
 * removal by GUID or id.
 */
public interface RechargeService {

    /**
     * Create new recharge
     * @param rechargeName Identifier within system
     * @param validFrom Recharge cannot be executed before this date
     * @param rechargeAmount The total amount of the recharge
     * @param description Description for the administration
     * @param state State of the recharge
     * @param strategy Transaction strategy to charge the customers.
     * @param schedulingPeriod How often should recharge be executed
     */
    PeriodicRecharge createRecharge(String rechargeName,
                                    LocalDate validFrom,
                                    BigDecimal rechargeAmount,
                                    String description,
                                    RechargeState state,
                                    RechargeStrategy strategy,
                                    PaymentSchedulingPeriod schedulingPeriod,
                                    ApiUser apiUser);

    /**
     * Takes the same values as creation, plus the id of the recharge to change.
     */
    void updateRecharge(long rechargeId,
                        String rechargeName,
                        LocalDate validFrom,
                        BigDecimal newAmount,
                        String newDescription,
                        RechargeState state,
                        RechargeStrategy newRechargeStrategy,
                        PaymentSchedulingPeriod newPaymentSchedulingPeriod,
                        ApiUser apiUser);

    void enableRecharge(long rechargeId);

    void disableRecharge(long rechargeId);

    /**
     * Deletes given recharge even if it has assigned customers
     */
    void deleteRecharge(long rechargeId);

    /**
     * Filtered, paged listing; the customer GUID and state narrow the recharges returned.
     */
    FilterResult<PeriodicRecharge> getRechargesByFilter(String customerGuid, RechargeState state, BaseFilter filter);

    List<PeriodicRecharge> getAllRecharges();

    List<PeriodicRecharge> getRechargesByState(RechargeState state);

    /**
     * Executes a recharge picked by name, not by id; the metadata records who triggered it.
     */
    void executeRecharge(String name, Metadata metadata);

    PeriodicRecharge getRecharge(long rechargeId);

    /**
     * Takes customer GUIDs and a recharge id; the overload further down takes a loaded recharge
     * and numeric customer ids.
     */
    void assignCustomersToPeriodicRecharge(Long rechargeId,  List<String> customersGuidsList);

    /**
     * Takes customer GUIDs, matching the GUID-based assignment above.
     */
    void removeCustomersFromPeriodicRecharge(Long rechargeId,  List<String> customersGuidsList);

    List<PeriodicRecharge> getPeriodicRechargesForCustomerId(Long customerId);

    /**
     * Fetches recharge with initialized accounts
     * @return brand new recharge data with all accounts initialized
     */
    PeriodicRecharge getPeriodicRechargeWithAccounts(Long rechargeId);

    /**
     * @param rechargeId id of the {@link PeriodicRecharge}
     * @param searchText will not be applied if empty/null
     * @param state will not be applied if null
     * @param balance will not be applied if null
     * @param operator will not be applied if null
     */
    FilterResult<Customer> getAssignedCustomers(Long rechargeId,
                                                String searchText,
                                                CustomerState state,
                                                BigDecimal balance,
                                                Operator operator,
                                                BaseFilter filter);

    /**
     * Returns customers only partly initialized, as opposed to the fuller query above.
     */
    FilterResult<Customer> getPartiallyInitializedCustomersAssignedTo(Long rechargeId,
                                                                      BaseFilter filter);

    /**
     * Takes an already loaded recharge and numeric customer ids, not a recharge id and GUIDs.
     */
    void assignCustomersToPeriodicRecharge(PeriodicRecharge recharge, List<Long> customerIds);

    /**
     * Acts on every recharge of one merchant; deletion has its own method below.
     */
    void disableRechargesForMerchant(Long merchantId);

    void deleteRechargesForMerchant(Long merchantId);

    PeriodicRecharge getRechargeByName(String name);

    FilterResult<PeriodicRecharge> suggestRecharges(String searchText, BaseFilter filter);
}
