/*
 * Form object bound when an admin edits an existing customer. Unlike the create form it has no
 * guid and no initial balance, so neither can be changed through it. Name, lookup key, minimum
 * balance and state are required, and the payment provider account id is optional.
 */
package com.bridalio.vault.web.admin.manage.customer.command;

import com.bridalio.vault.domain.CustomerState;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

public class EditCustomerCommand {

	@NotBlank
	private String name;

	@NotBlank
	private String lookupKey;

	@NotNull
	private BigDecimal minimumBalance;

	@NotNull
	private CustomerState state;

	/**
	 * Carries no constraint, so an edit may leave this value null or blank.
	 */
	private String paymentProviderAccountId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}

	public BigDecimal getMinimumBalance() {
		return minimumBalance;
	}

	public void setMinimumBalance(BigDecimal minimumBalance) {
		this.minimumBalance = minimumBalance;
	}

	public CustomerState getState() {
		return state;
	}

	public void setState(CustomerState state) {
		this.state = state;
	}

	public String getPaymentProviderAccountId() {
		return paymentProviderAccountId;
	}

	public void setPaymentProviderAccountId(String paymentProviderAccountId) {
		this.paymentProviderAccountId = paymentProviderAccountId;
	}
}
