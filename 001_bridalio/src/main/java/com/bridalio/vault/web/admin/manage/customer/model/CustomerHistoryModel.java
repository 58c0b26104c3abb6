/*
 * Wraps one customer money-account event for the history view. The debt flag and the description
 * are fixed when the model is built and are not derived from the event. Values that exist only on
 * some event subtypes, the final virtual balance and the merchant, return null for other event
 * types. Related customer and merchant models are built fresh on each getter call.
 */
package com.bridalio.vault.web.admin.manage.customer.model;

import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.domain.audit.MerchantAccountEvent;
import com.bridalio.vault.domain.audit.VirtualBalanceChangeEvent;
import com.bridalio.vault.service.paymentsystem.CustomerBalanceInfoService;
import com.bridalio.vault.web.admin.manage.apiuser.model.ApiUserModel;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class CustomerHistoryModel {
	private CustomerMoneyAccountEvent delegate;
	private boolean inDebt;
	private String description;
	/**
	 * Kept only so that getCustomer can build a CustomerModel, which queries the balance in its
	 * own constructor.
	 */
	private CustomerBalanceInfoService balanceInfoService;

	public CustomerHistoryModel(CustomerMoneyAccountEvent delegate,
								boolean inDebt,
								String description,
								CustomerBalanceInfoService balanceInfoService) {
		this.delegate = delegate;
		this.inDebt = inDebt;
		this.description = description;
		this.balanceInfoService = balanceInfoService;
	}

	public Long getId() {
		return delegate.getId();
	}

	public DateTime getDate() {
		return delegate.getDate();
	}

	public CustomerMoneyAccountEventType getType() {
		return delegate.getType();
	}

	public BigDecimal getBalanceChange() {
		return delegate.getBalanceChange();
	}

	public BigDecimal getFinalPersonalBalance() {
		return delegate.getFinalPersonalBalance();
	}

	/**
	 * Only virtual-balance events carry a virtual balance; personal-only events give null, so the
	 * view must handle an empty cell.
	 */
	public BigDecimal getFinalVirtualBalance() {
		if (delegate instanceof VirtualBalanceChangeEvent) {
			return ((VirtualBalanceChangeEvent) delegate).getFinalVirtualBalance();
		}
		return null;
	}

	/**
	 * Null both for events that are not merchant events and for merchant events with no merchant
	 * account attached.
	 */
	public ApiUserModel getMerchant() {
		if (delegate instanceof MerchantAccountEvent && ((MerchantAccountEvent) delegate).getMerchantAccount() != null) {
			return new ApiUserModel(((MerchantAccountEvent) delegate).getMerchantAccount());
		}
		return null;
	}

	/**
	 * Each call creates a new CustomerModel and so a new balance lookup; repeated calls in one
	 * view repeat that work.
	 */
	public CustomerModel getCustomer() {
		if (delegate.getCustomer() != null) {
			return new CustomerModel(delegate.getCustomer(), balanceInfoService);
		}
		return null;
	}

	public String getDescription() {
		return description;
	}

	public boolean isInDebt() {
		return inDebt;
	}
}
