/*
 * Contract for reading a customer's balances: either the personal-account balance alone, or a
 * BalanceInfo for one merchant account.
 */
package com.bridalio.vault.service.paymentsystem;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.BalanceInfo;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;

public interface CustomerBalanceInfoService {
	BigDecimal getPersonalAccountBalance(Customer customer);
	BalanceInfo getBalanceInfo(Customer customer, ApiUser merchantAccount, Metadata metadata);
}
