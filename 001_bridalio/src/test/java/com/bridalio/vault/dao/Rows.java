/*
 * Builds persisted fixtures for the DAO tests: an enabled merchant with no roles, and an enabled
 * customer tied in both directions to a personal account holding 10 with a minimum of 0.
 */
package com.bridalio.vault.dao;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.apiuser.ApiUserState;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.PersonalMoneyAccount;

import java.math.BigDecimal;
import java.util.Collections;

import org.hibernate.Session;

/**
 * Rows the DAO tests insert: a merchant (API user) and a customer with a personal account.
 */
public final class Rows {

    private Rows() {
    }

    public static ApiUser merchant(Session session, String name) {
        ApiUser merchant = ApiUser.of(name, "password", ApiUserState.ENABLED, Collections.emptyList());
        session.save(merchant);
        return merchant;
    }

    public static Customer customer(Session session, String guid) {
        Customer customer = Customer.of(guid, "Name " + guid, "lookup-" + guid, CustomerState.ENABLED);
        session.save(customer);
        PersonalMoneyAccount account = new PersonalMoneyAccount();
        // The account takes the customer's name, "Name " plus the guid, which the account lookups
        // in the tests rely on.
        account.setName(customer.getName());
        account.setBalance(BigDecimal.TEN);
        account.setMinimumBalance(BigDecimal.ZERO);
        // The customer is saved first so the account can refer to it; the back-reference is set
        // afterwards and the flush writes both.
        account.setAccountOwner(customer);
        session.save(account);
        customer.setPersonalMoneyAccount(account);
        session.flush();
        return customer;
    }
}
