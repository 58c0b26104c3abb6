package com.bridalio.vault.service;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.dao.CustomerDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.MoneyAccount;
import com.bridalio.vault.domain.usermanagement.User;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.service.usermanagement.UserManagement;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.util.monitoring.Monitor;

import java.util.List;

import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The customer service layer implementation.
 */
@Service()
@Transactional
public class DefaultCustomerService implements CustomerService {

    @Autowired
    private CustomerDao customerDao;

    private UserManagement userManagement;

    /**
     * Gets a customer given an id.
     * @param customerId the customer id
     * @return the customer
     */
    @Override
    @Monitor
	@Transactional(readOnly = true)
    public Customer getCustomer(long customerId) {
        Customer customer = customerDao.getCustomer(customerId);
        if (customer == null) {
            throw new EntityNotFoundException("Customer id [%d] is invalid", ErrorMessageKey.INVALID_CUSTOMER_ID, customerId);
        }
        return customer;
    }

    /**
     * Returns a list of customers that match some part of their username, firstname or lastname.
     * @param query the query to look for in the customers
     * @param filterSettings custom filter settings
     * @return customers list
     */
    @Override
    @Transactional(readOnly = true)
    public FilterResult<Customer> suggestCustomers(String query, BaseFilter filterSettings) {
        Validate.notNull(query, "'query' cannot be null");
        return customerDao.findByFilter(query, filterSettings);
    }

    /**
     * @param lookupKey the user's name or ip address
     * @return the customer that has the given lookup key
     * @throws com.bridalio.vault.exception.EntityNotFoundException if the user cannot be found
     */
    @Override
    @Transactional(noRollbackFor = EntityNotFoundException.class)
    public Customer findByLookupKey(String lookupKey) {
        return findCustomerByLookupKey(lookupKey);
    }

    @Override
    public Customer findCustomerByLookupKey(String lookupKey) {
        return getSynchronizedCustomerWithUserManagement(lookupKey);
    }

    /**
     * Finds a customer by guid.
     * @param guid the customer guid
     * @return the customer
     */
    @Override
    @Transactional(readOnly = true)
    public Customer findByGuid(String guid) {
        Validate.notBlank(guid, "'guid' cannot be blank");

        Customer customer = customerDao.findByGuid(guid);
        if (customer == null) {
            throw new EntityNotFoundException("Customer guid [%s] is invalid", ErrorMessageKey.INVALID_CUSTOMER_ID, guid);
        }
        return customer;
    }

    /**
     * Gets customer money account default based on customer id.
     * @param customerId the customer id
     * @return MoneyAccount with customer default account
     */
    @Override
    @Transactional(readOnly = true)
    public MoneyAccount getCustomerDefaultAccountById(long customerId) {
        return getCustomer(customerId).getPersonalMoneyAccount();
    }

    /**
     * @param cardNumber the card's number
     * @return the customer associated with the given card number
     * @throws com.bridalio.vault.exception.EntityNotFoundException if the card number is not assigned to anybody.
     */
    @Override
    public Customer findByCardNumber(String cardNumber) {
        //DO NOT use local db, because this must be handled by UserManagement
        User user = userManagement.getUserByCardNumber(cardNumber);
        Validate.notNull(user, ErrorMessageKey.INVALID_CUSTOMER_CARD_NUMBER, "No user found for cardNumber [%s]", cardNumber);
        return customerDao.findByGuid(user.getId());
    }

    /**
     * @return all customers that are in 'ACTIVE' state
     */
    @Override
    public List<Customer> getAllActiveCustomers() {
        return customerDao.getAllActiveCustomers();
    }

    @Override
    public Customer findByGuidWithReservations(String customerGuid) {
        Customer customer = findByGuid(customerGuid);

        // hibernate and lazy loading...
        Hibernate.initialize(customer.getOpenTransactions());
        return customer;
    }

    @Override
    @Transactional(noRollbackFor = EntityNotFoundException.class)
    public Customer getSynchronizedCustomer(long customerId) {
        Customer customer = getCustomer(customerId);

        if (isSharedCustomer(customer)) {
            return customer;
        }

        return getSynchronizedCustomerWithUserManagement(customer.getLookupKey());
    }

    @Override
    @Transactional(noRollbackFor = EntityNotFoundException.class)
    public Customer getSynchronizedCustomer(String username) {
        final Customer customer = customerDao.findByLookupKey(username);

        if (isSharedCustomer(customer)) {
            return customer;
        }

        return getSynchronizedCustomerWithUserManagement(username);
    }

    private boolean isSharedCustomer(Customer customer) {
        if (customer == null) {
            return false;
        } else {
            return customerDao.findSharedSubject(customer) != null;
        }
    }

    private Customer getSynchronizedCustomerWithUserManagement(String lookupKey) {
        Validate.notBlank(lookupKey, "'lookupKey' cannot be blank");

        //DO NOT use local DB, because this must be handled by UserManagement
        return userManagement.getCustomerByLookupKey(lookupKey);
    }

    /**
     * @param userManagement the user management to use
     */
    public void setUserManagement(UserManagement userManagement) {
        this.userManagement = userManagement;
    }
}
