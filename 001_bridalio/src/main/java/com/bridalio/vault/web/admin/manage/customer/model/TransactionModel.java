/*
 * Read-only admin view of an open transaction; each getter delegates to the wrapped transaction on
 * each call.
 */
package com.bridalio.vault.web.admin.manage.customer.model;

import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.web.admin.manage.apiuser.model.ApiUserModel;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class TransactionModel {
	private OpenTransaction delegate;

	public TransactionModel(OpenTransaction delegate) {
		this.delegate = delegate;
	}

	public Long getId() {
		return delegate.getId();
	}

	/**
	 * Returns the externally provided id, which is separate from the database id returned by
	 * getId.
	 */
	public String getTransactionId() {
		return delegate.getProvidedId();
	}

	public BigDecimal getAmount() {
		return delegate.getAmount();
	}

	public DateTime getDate() {
		return delegate.getCreatedDate();
	}

	/**
	 * Wraps the merchant account in a new ApiUserModel on every call.
	 */
	public ApiUserModel getMerchant() {
		return new ApiUserModel(delegate.getMerchantAccount());
	}
}
