/*
 * Form object bound from the admin create-customer request. Bean Validation rejects a blank guid,
 * name or lookup key and a null minimum balance, initial balance or state before the values are
 * used. The payment provider account id is the one optional field. Plain getters and setters let
 * the binder fill every field.
 */
package com.bridalio.vault.web.admin.manage.customer.command;

import com.bridalio.vault.domain.CustomerState;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

public class CreateCustomerCommand {

	@NotBlank
	private String guid;

	@NotBlank
	private String name;

	@NotBlank
	private String lookupKey;

	@NotNull
	private BigDecimal minimumBalance;

	@NotNull
	private BigDecimal initialBalance;

	@NotNull
	private CustomerState state;

	/**
	 * Has no constraint, so null or an empty string passes validation.
	 */
	private String paymentProviderAccountId;

	public CreateCustomerCommand() {
	}

	/**
	 * Presets only the minimum balance; the other fields stay null until bound, so the required
	 * ones still fail validation if the request leaves them out.
	 */
	public CreateCustomerCommand(BigDecimal minimumBalance) {
		this.minimumBalance = minimumBalance;
	}

	public BigDecimal getMinimumBalance() {
		return minimumBalance;
	}

	public void setMinimumBalance(BigDecimal minimumBalance) {
		this.minimumBalance = minimumBalance;
	}

	public BigDecimal getInitialBalance() {
		return initialBalance;
	}

	public void setInitialBalance(BigDecimal initialBalance) {
		this.initialBalance = initialBalance;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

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
