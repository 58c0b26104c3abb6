/*
 * Declares customer lookups by id, lookup key, guid and card number, a query-based suggestion
 * search limited by filter settings, the default money account by customer id, active customers,
 * and a customer with reservations, plus getSynchronizedCustomer by id or username.
 */
package com.bridalio.vault.service;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.MoneyAccount;

import java.util.List;

/**
 * The customer service layer.
 */
public interface CustomerService {

    Customer getCustomer(long customerId);

    FilterResult<Customer> suggestCustomers(String query, BaseFilter filterSettings);

    Customer findByLookupKey(String lookupKey);

    Customer findCustomerByLookupKey(String lookupKey);

    Customer findByGuid(String guid);

    MoneyAccount getCustomerDefaultAccountById(long customerId);

    Customer findByCardNumber(String cardNumber);

    List<Customer> getAllActiveCustomers();

    Customer findByGuidWithReservations(String customerGuid);

    Customer getSynchronizedCustomer(long customerId);

    Customer getSynchronizedCustomer(String username);
}
