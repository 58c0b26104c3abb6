/*
 * Persisted audit record, under the INITIAL_IMPORT_DEPOSIT discriminator, of the starting personal
 * balance set when a customer is imported. Unlike the transaction-based events it extends
 * AuditEvent directly, so it maps its own customer and description columns and carries no merchant
 * account or transaction ID. The factory takes the date from its caller.
 */
package com.bridalio.vault.domain.audit;

import com.bridalio.vault.domain.Customer;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.joda.time.DateTime;

@Entity
@DiscriminatorValue("INITIAL_IMPORT_DEPOSIT")
public class InitialImportDepositEvent extends AuditEvent implements CustomerMoneyAccountEvent, PersonalBalanceChangeEvent {

	/**
	 * Read-only discriminator mapping; the initializer supplies the type for unsaved instances.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "DISCRIMINATOR", insertable = false, updatable = false)
	private CustomerMoneyAccountEventType type = CustomerMoneyAccountEventType.INITIAL_IMPORT_DEPOSIT;

	/**
	 * Many import events may point to one customer through the CUSTOMER_ID foreign key.
	 */
	@ManyToOne
	@JoinColumn(name = "CUSTOMER_ID")
	private Customer customer;

	@Column(name = "DESCRIPTION")
	private String description;

	@Column(name = "PERSONAL_AMOUNT")
	private BigDecimal personalAmount;

	@Column(name = "BALANCE_CHANGE")
	private BigDecimal balanceChange;

	@Column(name = "FINAL_PERSONAL_BALANCE")
	private BigDecimal finalPersonalBalance;

	public static InitialImportDepositEvent of(Customer customer, BigDecimal initialBalance, String description, DateTime date) {
		InitialImportDepositEvent event = new InitialImportDepositEvent();
		// The same initial balance fills balanceChange, finalPersonalBalance and personalAmount:
		// importing 100 gives 100 in each, as the change equals the final balance and so counts
		// from zero.
		event.setBalanceChange(initialBalance);
		event.setCustomer(customer);
		event.setDescription(description);
		event.setFinalPersonalBalance(initialBalance);
		event.setPersonalAmount(initialBalance);
		event.setDate(date);
		return event;
	}

	/**
	 * Returns the caller's text as given; the type's pattern is available separately through
	 * getDefaultDescription.
	 */
	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public CustomerMoneyAccountEventType getType() {
		return type;
	}

	@Override
	public BigDecimal getBalanceChange() {
		return balanceChange;
	}

	@Override
	public BigDecimal getFinalPersonalBalance() {
		return finalPersonalBalance;
	}

	@Override
	public Customer getCustomer() {
		return customer;
	}

	@Override
	public String getDefaultDescription() {
		return type.getDefaultDescription();
	}

	@Override
	public BigDecimal getPersonalAmount() {
		return personalAmount;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPersonalAmount(BigDecimal personalAmount) {
		this.personalAmount = personalAmount;
	}

	public void setBalanceChange(BigDecimal balanceChange) {
		this.balanceChange = balanceChange;
	}

	public void setFinalPersonalBalance(BigDecimal finalPersonalBalance) {
		this.finalPersonalBalance = finalPersonalBalance;
	}
}
