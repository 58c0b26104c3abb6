/*
 * Read-only view wrapper that hands a PaymentGateway's id, name, URLs, state, terms-and-conditions
 * text and flag, and minimum deposit amount to admin templates by forwarding each getter to the
 * wrapped gateway.
 */
package com.bridalio.vault.web.admin.manage.paymentgateway.model;

import com.bridalio.vault.paymentgateway.PaymentGateway;
import com.bridalio.vault.paymentgateway.PaymentGatewayState;

import java.math.BigDecimal;

public class PaymentGatewayModel {

	/**
	 * Set once in the constructor with no null check, so a null gateway fails only when a getter
	 * is first called.
	 */
	private PaymentGateway delegate;

	public PaymentGatewayModel(PaymentGateway delegate) {
		this.delegate = delegate;
	}

	public Long getId() {
		return delegate.getId();
	}
	
	public String getName() {
		return delegate.getName();
	}

	public String getUrl() {
		return delegate.getUrl();
	}

	public String getIconUrl() {
		return delegate.getIconUrl();
	}

	public PaymentGatewayState getState() {
		return delegate.getState();
	}

	public String getTermsAndConditions() {
		return delegate.getTermsAndConditions();
	}

	public boolean getShowTermsAndConditions() {
		return delegate.getShowTermsAndConditions();
	}

	public BigDecimal getMinimumDepositAmount() {
		return delegate.getMinimumDepositAmount();
	}

}
