package com.bridalio.vault.service.administration;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.Debt;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.Operator;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.domain.audit.MoneyReservationEvent;
import com.bridalio.vault.entitlement.Entitlement;
import com.bridalio.vault.web.util.Metadata;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Provides service methods for work with customers.
 */
public interface CustomerAdministrationService {

    /**
     * @param guid the customer guid used by user management
     * @param name the customer name
     * @param lookupKey the lookup key
     * @param state the customer state
     * @param minimumBalance the minimum balance (credit limit)
     * @param initialBalance the initial balance
     * @param username the customer's username
     * @param metadata additional information for auditing
     * @return the created customer
     * @throws ValidationException The validation has failed
     * @throws InsufficientCreditLimitException The credit limit is lower than the balance
     */
    Customer createCustomer(final String guid, final String name, final String lookupKey, final CustomerState state,
                            final BigDecimal minimumBalance, final BigDecimal initialBalance, String username, final Metadata metadata);

    /**
     * @param customerId the customer id
     * @param name the customer name
     * @param lookupKey the lookup key
     * @param state the customer state
     * @param minimumBalance the minimum balance (credit limit)
     * @param username the customer's username
     */
    void updateCustomer(final Long customerId, final String name, final String lookupKey, final CustomerState state,
                        final BigDecimal minimumBalance, final String username);

    /**
     * Updates credit limit and state for selected customers with one query
     * @param lookupKeys the lookupKeys
     * @param minimumBalance the minimum balance (credit limit)
     * @param state the customer state
     */
    void updateCustomers(List<String> lookupKeys, BigDecimal minimumBalance, CustomerState state);

    /**
     * Assign account to customer.
     * @param customerId id of customer
     * @param accountId id of account
     */
    void assignAccount(final Long customerId, final Long accountId);

    /**
     * @param ids the customer ids
     */
    void enableCustomers(List<Long> ids);

    /**
     * @param ids the customer ids
     */
    void disableCustomers(List<Long> ids);

    /**
     * @param ids the customer ids
     */
    void removeCustomers(List<Long> ids);

    /**
     * @param guid the customer guid
     * @return the customer
     */
    Customer getCustomer(String guid);

    /**
     * @param id the customer id
     * @return the customer
     */
    Customer getCustomer(Long id);

    /**
     * @param guid part of customer's guid
     * @param name part of customer's name
     * @param lookupKey part of customer's lookup key
     * @param state customer's state
     * @param balance balance of the customer
     * @param operator comparison operator applied to the balance
     * @param filterSettings custom filter settings
     * @return the paged result of customers
     */
    FilterResult<Customer> filterCustomers(String guid, String name, String lookupKey, CustomerState state,
                                                  BigDecimal balance, Operator operator, BaseFilter filterSettings);

    /**
     * @param customerId customer id
     * @param merchantId merchant account id
     * @param minDate minimal date
     * @param maxDate maximal date
     * @param eventTypes selected event types
     * @param filterSettings custom filter settings
     * @return the paged result of events
     */
    FilterResult<CustomerMoneyAccountEvent> filterCustomerHistory(Long customerId, Long merchantId, DateTime minDate, DateTime maxDate, List<CustomerMoneyAccountEventType> eventTypes, BaseFilter filterSettings);

    /**
     * @param customerId customer id
     * @param merchantId merchant account id
     * @param minDate minimal date
     * @param maxDate maximal date
     * @param eventTypes selected event types
     * @param minAmount the minimal amount
     * @param maxAmount the maximal amount
     * @param filterSettings custom filter settings
     * @return the paged result of events
     */
    FilterResult<CustomerMoneyAccountEvent> filterCustomerHistory(Long customerId, Long merchantId, DateTime minDate, DateTime maxDate, List<CustomerMoneyAccountEventType> eventTypes,
                                                                 BigDecimal minAmount, BigDecimal maxAmount, BaseFilter filterSettings);

    /**
     * @param customerId The customer id.
     * @return Debts owned by customer
     */
    List<Debt> getCustomerDebts(Long customerId);

    /**
     * @param customerId The customer id.
     * @param fromDate The fromDate
     * @param toDate The date of toDate
     * @param filterSettings custom filter settings
     * @return The reservations of managed customer
     */
    FilterResult<MoneyReservationEvent> getCustomerReservations(Long customerId, DateTime fromDate, DateTime toDate, BaseFilter filterSettings);

    /**
     * @param customerId The customer id.
     * @param fromDate The fromDate
     * @param toDate The date of toDate
     * @param filterSettings custom filter settings
     * @return The open transactions of managed customer
     */
    FilterResult<OpenTransaction> getCustomerOpenTransactions(Long customerId, DateTime fromDate, DateTime toDate, BaseFilter filterSettings);

    /**
     * @param lookupKey the username/iPAddress to search by
     * @return the Customer with the given lookup key
     */
    Customer getCustomerByLookupKey(String lookupKey);

    /**
     * Imports customers from CSV file.
     * @param inputStream the CSV's file input stream
     * @param moneyAccountId mandatory ID of money account
     * @param metadata additional information for auditing
     * @return the number of imported customers
     */
    int importCustomers(InputStream inputStream, Long moneyAccountId, Metadata metadata);

    /**
     * @param guid the customer guid.
     * @return the license entitlement.
     */
    Entitlement getEntitlementByCustomerGuid(final String guid);

    /**
     * @param guid the user's guid
     */
    void removeUserToEntitlementMapping(final String guid);
}
