/*
 * Admin view of a customer that reads most fields straight from the wrapped customer. The
 * constructor computes two values up front and stores them: the virtual accounts, sorted by
 * merchant name, and the personal balance fetched from the external balance service. Because the
 * balance is fetched during construction, each new model makes one external call. When that call
 * fails or no service is given, the balance is null rather than an error. Equality and hashing use
 * only the wrapped customer's id, so two models for the same customer compare equal even if their
 * balances differ.
 */
package com.bridalio.vault.web.admin.manage.customer.model;

import com.google.common.collect.Lists;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.VirtualMoneyAccount;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.service.paymentsystem.CustomerBalanceInfoService;
import com.bridalio.vault.service.paymentsystem.ExternalPaymentProviderException;
import com.bridalio.vault.web.admin.manage.apiuser.model.ApiUserModel;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomerModel {
	private static final Logger LOGGER = LoggerFactory.getLogger(CustomerModel.class);

	private Customer delegate;
	/**
	 * Null when no balance service was supplied or when the lookup threw one of the caught
	 * exceptions.
	 */
	private BigDecimal personalBalance;
	private List<VirtualAccountModel> virtualAccounts;
	private CustomerBalanceInfoService balanceInfoService;

	/**
	 * The virtual accounts must be computed after delegate is assigned, because the sorting helper
	 * reads delegate rather than its argument.
	 */
	public CustomerModel(Customer customer, CustomerBalanceInfoService balanceInfoService) {
		this.delegate = customer;
		this.balanceInfoService = balanceInfoService;
		this.virtualAccounts = getSortedVirtualAccountModels();
		this.personalBalance = getPersonalBalanceInfo(customer);
	}

	/**
	 * Reads through the personal money account, so the customer must have one.
	 */
	public String getPaymentProviderAccountId() {
		return delegate.getPersonalMoneyAccount().getPaymentProviderAccountId();
	}

	public String getGuid() {
		return delegate.getGuid();
	}

	public String getName() {
		return delegate.getName();
	}

	public String getLookupKey() {
		return delegate.getLookupKey();
	}

	public Long getId() {
		return delegate.getId();
	}

	public CustomerState getState() {
		return delegate.getState();
	}

	public BigDecimal getPersonalAccountBalance() {
		return this.personalBalance;
	}

	public BigDecimal getPersonalAccountMinimumBalance() {
		return delegate.getPersonalMoneyAccount().getMinimumBalance();
	}

	public List<VirtualAccountModel> getVirtualAccounts() {
		return this.virtualAccounts;
	}

	/**
	 * Two models are equal when both wrap customers with the same id, or when both wrap null;
	 * cached balances and accounts are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		CustomerModel that = (CustomerModel) o;

		if (delegate != null ? that.delegate == null || !delegate.getId().equals(that.delegate.getId())
				: that.delegate != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Matches equals: the customer id's hash, or 0 for a null delegate.
		return delegate != null ? delegate.getId().hashCode() : 0;
	}

	/**
	 * A null delegate gives an empty mutable list. Otherwise accounts are ordered by merchant name
	 * with String.compareTo, which is case-sensitive: "Zeta" sorts before "alpha" because
	 * uppercase letters have lower codes.
	 */
	private List<VirtualAccountModel> getSortedVirtualAccountModels() {
		if (delegate == null) return Lists.newArrayList();

		return delegate.getVirtualAccounts().stream()
				.map(VirtualAccountModel::new)
				.sorted((o1, o2) -> o1.getMerchant().getName().compareTo(o2.getMerchant().getName()))
				.collect(Collectors.toList());
	}

	/**
	 * Only provider and missing-entity failures are logged and turned into null; any other
	 * exception from the service leaves the constructor.
	 */
	private BigDecimal getPersonalBalanceInfo(Customer customer) {
		if (balanceInfoService == null) return null;

		try {
			return balanceInfoService.getPersonalAccountBalance(customer);
		} catch (ExternalPaymentProviderException | EntityNotFoundException e) {
			LOGGER.warn("Error obtaining balance from external payment provider", e);
			return null;
		}
	}

	/**
	 * Snapshot of one virtual account: the balance and merchant are captured when the account is
	 * wrapped and do not track later changes.
	 */
	public static class VirtualAccountModel {

		private final BigDecimal balance;
		private final ApiUserModel merchant;

		public VirtualAccountModel(VirtualMoneyAccount virtualAccount) {
			this.balance = virtualAccount.getBalance();
			this.merchant = new ApiUserModel(virtualAccount.getMerchantAccount());
		}

		public BigDecimal getBalance() {
			return this.balance;
		}

		public ApiUserModel getMerchant() {
			return this.merchant;
		}
	}
}
