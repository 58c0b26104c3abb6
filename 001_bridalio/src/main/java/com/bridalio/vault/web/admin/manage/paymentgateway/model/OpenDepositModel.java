/*
 * Read-only view wrapper around an OpenDeposit for admin templates. Each getter reads the wrapped
 * deposit on every call. Three getters add 25-character abbreviations of the deposit id,
 * transaction id and description. The merchant account and customer are wrapped in their own view
 * models.
 */
package com.bridalio.vault.web.admin.manage.paymentgateway.model;

import com.bridalio.vault.paymentgateway.OpenDeposit;
import com.bridalio.vault.paymentgateway.PaymentState;
import com.bridalio.vault.web.admin.manage.apiuser.model.ApiUserModel;
import com.bridalio.vault.web.admin.manage.customer.model.CustomerModel;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class OpenDepositModel {

	private OpenDeposit delegate;

	public OpenDepositModel(OpenDeposit delegate) {
		this.delegate = delegate;
	}

	public Long getId() {
		return delegate.getId();
	}
	
	public String getDepositId() {
		return delegate.getDepositId();
	}

	public String getTransactionId() {
		return delegate.getTransactionId();
	}

	public String getDepositIdAbbr() {
		// StringUtils.abbreviate returns null and values of 25 characters or fewer unchanged; a
		// 30-character id becomes its first 22 characters plus "...", 25 in all.
		return StringUtils.abbreviate(delegate.getDepositId(), 25);
	}

	public String getTransactionIdAbbr() {
		return StringUtils.abbreviate(delegate.getTransactionId(), 25);
	}

	public BigDecimal getAmount() {
		return delegate.getAmount();
	}

	public PaymentState getState() {
		return delegate.getState();
	}

	public String getDescription() {
		return delegate.getDescription();
	}

	public DateTime getCreatedDate() {
		return delegate.getCreatedDate();
	}

	public String getDescriptionAbbr() {
		return StringUtils.abbreviate(delegate.getDescription(), 25);
	}

	public ApiUserModel getMerchant() {
		// Builds a new ApiUserModel on every call, so repeated template access creates repeated
		// wrappers.
		return new ApiUserModel(delegate.getMerchantAccount());
	}

	public CustomerModel getCustomer() {
		// Passes null as the second CustomerModel argument, where the controller passes its
		// balance info service.
		return new CustomerModel(delegate.getCustomer(), null);
	}

}
