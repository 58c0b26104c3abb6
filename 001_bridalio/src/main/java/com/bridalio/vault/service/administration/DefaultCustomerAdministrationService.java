/*
 * Administers customers and their personal money accounts: creation with an optional opening
 * deposit, edits by id or lookup key, bulk enable, disable and remove, lookups that turn a missing
 * customer into EntityNotFoundException, and read-only queries passed straight to CustomerDao. A
 * new customer and one new PersonalMoneyAccount are created together and linked both ways. The
 * pair is saved and flushed before any initial deposit is handed to
 * PersonalDepositAndWithdrawalService. Most changing methods load a customer with getCustomer or
 * getCustomerByLookupKey, change the entity, then call customerDao.update. The class-level
 * @Transactional makes each public call one transaction unless a method overrides it as read-only.
 */
package com.bridalio.vault.service.administration;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.dao.CustomerDao;
import com.bridalio.vault.dao.MoneyAccountDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.Debt;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.Operator;
import com.bridalio.vault.domain.PersonalMoneyAccount;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.domain.audit.MoneyReservationEvent;
import com.bridalio.vault.entitlement.Entitlement;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.service.paymentsystem.PersonalDepositAndWithdrawalService;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.web.util.Metadata;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DefaultCustomerAdministrationService implements CustomerAdministrationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCustomerAdministrationService.class);

    @Autowired
    private CustomerDao customerDao;

    @Autowired
    private MoneyAccountDao moneyAccountDao;

    @Autowired
    private PersonalDepositAndWithdrawalService personalDepositAndWithdrawalService;

    @Override
    public Customer createCustomer(String guid, String name, String lookupKey, CustomerState state, BigDecimal minimumBalance,
                                   BigDecimal initialBalance, String username, Metadata metadata) {
        LOGGER.debug("Attempting to create customer [guid:{}, name:{}, lookupKey:{}, state:{}, minimumBalance:{}, initialBalance:{}, username:{}]",
                guid, name, lookupKey, state, minimumBalance, initialBalance, username);
        // Blank guid or lookup key and a null state are rejected before any lookup; name,
        // minimumBalance, initialBalance and metadata are not checked here.
        Validate.notBlank(guid, "guid cannot be blank");
        Validate.notBlank(lookupKey, "lookupKey cannot be blank");
        Validate.notNull(state, "state cannot be null");
        // Uniqueness is checked on both keys. A new guid with a lookup key already in use is
        // rejected just like a repeated guid, and both values go into the message.
        if (customerDao.findByGuid(guid) != null || customerDao.findByLookupKey(lookupKey) != null) {
            throw new IllegalInputException("Customer with guid [%s] or lookupKey [%s] already exists", ErrorMessageKey.INVALID_CUSTOMER_ID_DUPLICATE,
                    guid, lookupKey);
        }

        Customer customer = Customer.of(guid, name, lookupKey, state);
        PersonalMoneyAccount account = new PersonalMoneyAccount();
        account.setName(name);
        // A null minimum balance is stored as zero, so the new account is never given a null
        // floor.
        account.setMinimumBalance(minimumBalance == null ? BigDecimal.ZERO : minimumBalance);
        // Both sides of the association are set, the account's owner and the customer's account,
        // before either entity is saved.
        account.setAccountOwner(customer);
        customer.setPersonalMoneyAccount(account);
        // The customer is saved before its account, then pending writes are flushed, so both rows
        // exist before the initial deposit below works on them.
        customerDao.save(customer);
        moneyAccountDao.save(account);
        customerDao.flush();

        // Only a strictly positive opening balance is deposited. Null, zero or negative values
        // skip the deposit call; for example, initialBalance 0 creates the customer with no
        // deposit.
        if (initialBalance != null && initialBalance.compareTo(BigDecimal.ZERO) > 0) {
            personalDepositAndWithdrawalService.initialImportDeposit(customer, initialBalance, metadata);
        }
        LOGGER.info("Created customer [id:{}, guid:{}, lookupKey:{}]", customer.getId(), guid, lookupKey);
        return customer;
    }

    @Override
    public void updateCustomer(Long customerId, String name, String lookupKey, CustomerState state, BigDecimal minimumBalance, String username) {
        // getCustomer rejects unknown and deleted ids with EntityNotFoundException before any
        // field is touched. The minimum balance is then written as passed, without the zero
        // default that createCustomer applies.
        Customer customer = getCustomer(customerId);
        customer.rename(name);
        customer.changeLookupKey(lookupKey);
        customer.setState(state);
        customer.getPersonalMoneyAccount().setMinimumBalance(minimumBalance);
        customerDao.update(customer);
        LOGGER.info("Updated customer [id:{}, name:{}, lookupKey:{}, state:{}]", customerId, name, lookupKey, state);
    }

    @Override
    public void updateCustomers(List<String> lookupKeys, BigDecimal minimumBalance, CustomerState state) {
        // Customers are changed one at a time. An unknown lookup key throws from
        // getCustomerByLookupKey and stops the loop, after the earlier customers were already
        // changed in this transaction. With Spring's default proxy-based transactions, this
        // internal call does not pick up that method's readOnly and noRollbackFor settings.
        for (String lookupKey : lookupKeys) {
            Customer customer = getCustomerByLookupKey(lookupKey);
            customer.setState(state);
            customer.getPersonalMoneyAccount().setMinimumBalance(minimumBalance);
            customerDao.update(customer);
        }
    }

    @Override
    public void assignAccount(Long customerId, Long accountId) {
        Customer customer = getCustomer(customerId);
        // The cast happens before the null check. A null result passes the cast and is rejected by
        // Validate, while an account of another type fails at the cast itself.
        PersonalMoneyAccount account = (PersonalMoneyAccount) moneyAccountDao.getMoneyAccount(accountId);
        Validate.notNull(account, ErrorMessageKey.INVALID_MONEY_ACCOUNT_ID, "Invalid account id [%d]", accountId);
        // The account gets this customer as owner and replaces the customer's current personal
        // account; only the customer is passed to update.
        account.setAccountOwner(customer);
        customer.setPersonalMoneyAccount(account);
        customerDao.update(customer);
    }

    @Override
    public void enableCustomers(List<Long> ids) {
        // Only the customers that findByIds returns are changed; ids it does not return cause no
        // error here.
        customerDao.findByIds(ids).forEach(customer -> {
            customer.enable();
            customerDao.update(customer);
        });
    }

    @Override
    public void disableCustomers(List<Long> ids) {
        // Same pattern as enableCustomers, with disable() applied to each customer returned.
        customerDao.findByIds(ids).forEach(customer -> {
            customer.disable();
            customerDao.update(customer);
        });
    }

    @Override
    public void removeCustomers(List<Long> ids) {
        customerDao.findByIds(ids).forEach(customer -> {
            // Each customer must have no open transactions. The check runs inside the loop, so a
            // failing customer stops the batch after earlier ones were already marked removed in
            // this transaction.
            Validate.isTrue(customer.getOpenTransactions().isEmpty(), ErrorMessageKey.CANNOT_REMOVE_CUSTOMER_WITH_RESERVATIONS,
                    "Customer [%s] has open reservations", customer.getLookupKey());
            customer.remove();
            customerDao.update(customer);
        });
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = EntityNotFoundException.class)
    public Customer getCustomer(String guid) {
        Customer customer = customerDao.findByGuid(guid);
        // Only a null result is rejected; this guid lookup does not consult the deleted flag that
        // getCustomer(Long) checks.
        if (customer == null) {
            throw new EntityNotFoundException("Customer guid [%s] is invalid", ErrorMessageKey.INVALID_CUSTOMER_ID, guid);
        }
        return customer;
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = EntityNotFoundException.class)
    public Customer getCustomer(Long id) {
        Customer customer = customerDao.getCustomer(id);
        // Deleted customers are treated like missing ones, so this id lookup never returns a
        // deleted customer.
        if (customer == null || customer.isDeleted()) {
            throw new EntityNotFoundException("Customer id [%d] is invalid", ErrorMessageKey.INVALID_CUSTOMER_ID, id);
        }
        return customer;
    }

    @Override
    @Transactional(readOnly = true)
    public FilterResult<Customer> filterCustomers(String guid, String name, String lookupKey, CustomerState state, BigDecimal balance,
                                                  Operator operator, BaseFilter filterSettings) {
        return customerDao.filterCustomers(guid, name, lookupKey, state, balance, operator, filterSettings);
    }

    @Override
    @Transactional(readOnly = true)
    public FilterResult<CustomerMoneyAccountEvent> filterCustomerHistory(Long customerId, Long merchantId, DateTime minDate, DateTime maxDate,
                                                                        List<CustomerMoneyAccountEventType> eventTypes, BaseFilter filterSettings) {
        // Delegates to the full overload with minAmount and maxAmount both null.
        return filterCustomerHistory(customerId, merchantId, minDate, maxDate, eventTypes, null, null, filterSettings);
    }

    @Override
    @Transactional(readOnly = true)
    public FilterResult<CustomerMoneyAccountEvent> filterCustomerHistory(Long customerId, Long merchantId, DateTime minDate, DateTime maxDate,
                                                                        List<CustomerMoneyAccountEventType> eventTypes, BigDecimal minAmount,
                                                                        BigDecimal maxAmount, BaseFilter filterSettings) {
        return customerDao.filterCustomerHistory(customerId, merchantId, minDate, maxDate, eventTypes, minAmount, maxAmount, filterSettings);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Debt> getCustomerDebts(Long customerId) {
        // Goes through getCustomer, so an unknown or deleted id throws. The debts are copied into
        // a new ArrayList, so the returned list is separate from the entity's collection.
        return new ArrayList<>(getCustomer(customerId).getDebts());
    }

    @Override
    @Transactional(readOnly = true)
    public FilterResult<MoneyReservationEvent> getCustomerReservations(Long customerId, DateTime fromDate, DateTime toDate, BaseFilter filterSettings) {
        return customerDao.getCustomerReservations(customerId, fromDate, toDate, filterSettings);
    }

    @Override
    @Transactional(readOnly = true)
    public FilterResult<OpenTransaction> getCustomerOpenTransactions(Long customerId, DateTime fromDate, DateTime toDate, BaseFilter filterSettings) {
        return customerDao.getCustomerOpenTransactions(customerId, fromDate, toDate, filterSettings);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = EntityNotFoundException.class)
    public Customer getCustomerByLookupKey(String lookupKey) {
        Customer customer = customerDao.findByLookupKey(lookupKey);
        if (customer == null) {
            throw new EntityNotFoundException("Customer lookupKey [%s] is invalid", ErrorMessageKey.INVALID_CUSTOMER_LOOKUP_KEY, lookupKey);
        }
        return customer;
    }

    @Override
    public int importCustomers(InputStream inputStream, Long moneyAccountId, Metadata metadata) {
        // Always throws UnsupportedOperationException, whatever stream, account id or metadata is
        // passed.
        throw new UnsupportedOperationException("Customers are created from user management and entitlements, not imported");
    }

    @Override
    @Transactional(readOnly = true)
    public Entitlement getEntitlementByCustomerGuid(String guid) {
        return customerDao.getEntitlementByCustomerGuid(guid);
    }

    @Override
    public void removeUserToEntitlementMapping(String guid) {
        // Runs in the class-level writable transaction, unlike the read-only entitlement lookup
        // above.
        customerDao.removeUserToEntitlementMapping(guid);
    }
}
