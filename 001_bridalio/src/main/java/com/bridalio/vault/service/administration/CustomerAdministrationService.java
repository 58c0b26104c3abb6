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
     * @param lookupKey the lookup key
     * @param firstName the first name
     * @param lastName the last_name
     * @param customerState the customer state
     * @param creditLimitBigDecimal the credit limit
     * @param balance the initial balance
     * @param guid the customer guid used by user management
     * @param metadata additional information for auditing
     * @return the created customer
     * @throws ValidationException The validation has failed
     * @throws InsufficientCreditLimitException The credit limit is lower than the balance
     */
    Customer createCustomer(final String lookupKey, final String firstName, final String lastName, final CustomerState customerState,
                            final BigDecimal creditLimitBigDecimal, final BigDecimal balance, String guid, final Metadata metadata);

    /**
     * @param customerId the customer id
     * @param firstName the first name
     * @param lastName the last name
     * @param customerState the customer state
     * @param creditLimit the credit limit
     * @param username the customer's username
     */
    void updateCustomer(final Long customerId, final String firstName, final String lastName, final CustomerState customerState,
                        final BigDecimal creditLimit, final String username);

    /**
     * Updates credit limit and state for selected customers with one query
     * @param lookupKeys the lookupKeys
     * @param creditLimit the creditLimit
     * @param customerState the customerState
     */
    void updateCustomers(List<String> lookupKeys, BigDecimal creditLimit, CustomerState customerState);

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
     * @param lookupKey the customer lookup key
     * @return the customer
     */
    Customer getCustomer(String lookupKey);

    /**
     * @param id the customer id
     * @return the customer
     */
    Customer getCustomer(Long id);

    /**
     * @param lookupKey part of customer's lookup key
     * @param fullName part of customer's combined first name and last name
     * @param creditLimit credit limit of the customer
     * @param state customer's state
     * @param balance balance of the customer
     * @param rootOperator customer's root operator
     * @param filterSettings custom filter settings
     * @return the paged result of customers
     */
    FilterResult<Customer> filterCustomers(String lookupKey, String fullName, String creditLimit, CustomerState state,
                                                  BigDecimal balance, Operator rootOperator, BaseFilter filterSettings);

    /**
     * @param customerId customer id
     * @param moneyAccountId account id
     * @param minDate minimal date
     * @param maxDate maximal date
     * @param eventTypes selected event types
     * @param filterSettings custom filter settings
     * @return the paged result of events
     */
    FilterResult<CustomerMoneyAccountEvent> filterCustomerHistory(Long customerId, Long moneyAccountId, DateTime minDate, DateTime maxDate, List<CustomerMoneyAccountEventType> eventTypes, BaseFilter filterSettings);

    /**
     * @param customerId customer id
     * @param moneyAccountId account id
     * @param minDate minimal date
     * @param maxDate maximal date
     * @param eventTypes selected event types
     * @param minAmount the minimal amount
     * @param maxAmount the maximal amount
     * @param filterSettings custom filter settings
     * @return the paged result of events
     */
    FilterResult<CustomerMoneyAccountEvent> filterCustomerHistory(Long customerId, Long moneyAccountId, DateTime minDate, DateTime maxDate, List<CustomerMoneyAccountEventType> eventTypes,
                                                                 BigDecimal minAmount, BigDecimal maxAmount, BaseFilter filterSettings);

    /**
     * @param userId The user.
     * @return Debts owned by customer
     */
    List<Debt> getCustomerDebts(Long userId);

    /**
     * @param userId The user.
     * @param fromDate The fromDate
     * @param toDate The date of toDate
     * @param filterSettings custom filter settings
     * @return The reservations of managed customer
     */
    FilterResult<MoneyReservationEvent> getCustomerReservations(Long userId, DateTime fromDate, DateTime toDate, BaseFilter filterSettings);

    /**
     * @param userId The user.
     * @param fromDate The fromDate
     * @param toDate The date of toDate
     * @param filterSettings custom filter settings
     * @return The open transactions of managed customer
     */
    FilterResult<OpenTransaction> getCustomerOpenTransactions(Long userId, DateTime fromDate, DateTime toDate, BaseFilter filterSettings);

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
