/*
 * Declares data access for customers and related records. It offers lookups by id, guid or lookup
 * key, filtered searches that return FilterResult, and a Scroll over all customers. History,
 * reservation and open-transaction queries are bounded by a time window. It also resolves merchant
 * accounts, entitlements and shared subjects, and its only mutation,
 * removeUserToEntitlementMapping, is keyed by customer guid.
 */
package com.bridalio.vault.dao;

import com.bridalio.appinfrastructure.db.Scroll;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.Operator;
import com.bridalio.vault.domain.Reservation;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.domain.audit.MoneyReservationEvent;
import com.bridalio.vault.entitlement.Entitlement;
import com.bridalio.vault.subject.SharedSubject;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.DateTime;

public interface CustomerDao extends BaseDao {

	Customer getCustomer(Long id);

	FilterResult<Customer> findByFilter(String searchQuery, BaseFilter filter);

	Customer findByGuid(String guid);

	Customer findByLookupKey(String lookupKey);

	Scroll<Customer> getAllCustomers();

	List<Customer> getAllActiveCustomers();

	/**
	 * Each criterion from guid to operator is a separate parameter, followed by BaseFilter,
	 * whereas findByFilter takes one free-text searchQuery.
	 */
	FilterResult<Customer> filterCustomers(
			String guid, String name, String lookupKey,
			CustomerState state, BigDecimal balance, Operator operator, BaseFilter filter
	);

    /**
     * amountFrom and amountTo bound the event amount, and typeFilter lists the
     * CustomerMoneyAccountEventType values to include, alongside the customer, merchant and time
     * window.
     */
    FilterResult<CustomerMoneyAccountEvent> filterCustomerHistory(
            final Long customerId,
            final Long merchantId,
            final DateTime fromTime,
            final DateTime toTime,
            final List<CustomerMoneyAccountEventType> typeFilter,
            final BigDecimal amountFrom,
            final BigDecimal amountTo,
            final BaseFilter filter
    );

    OpenTransaction getOpenTransactionForMerchantAndTransactionId(final ApiUser merchant, final String transactionId);

    FilterResult<MoneyReservationEvent> getCustomerReservations(final Long customerId, final DateTime fromDate, final DateTime toDate, final BaseFilter filter);

    FilterResult<OpenTransaction> getCustomerOpenTransactions(final Long customerId, final DateTime fromDate, final DateTime toDate, final BaseFilter filter);

    Reservation getReservation(long reservationId);

    Customer getCustomerAssignedToPeriodicRecharge(final Long rechargeId, final String customerGuid);

	/**
	 * findByIds and getCustomers both map Long ids to a Customer list, while getCustomerIds maps
	 * guid strings to Long ids, so a guid list becomes customers in two calls.
	 */
	List<Customer> findByIds(List<Long> ids);
	List<Long> getCustomerIds(List<String> guids);
	List<Customer> getCustomers(List<Long> ids);

	ApiUser getMerchantAccount(long merchantAccountId);

	Entitlement getEntitlementByCustomerGuid(String customerGuid);

	void removeUserToEntitlementMapping(String customerGuid);

	SharedSubject findSharedSubject(Customer customer);
}
