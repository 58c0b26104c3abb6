/*
 * Records money deposited into a customer's personal balance at a cash desk by an operator, saved
 * as part of the cash desk event hierarchy under the discriminator value CASH_DESK_DEPOSIT. The
 * static factory of fills every field in one call, and the balance passed in is stored as the
 * final personal balance. The same object is also read through the customer money account and
 * personal balance change interfaces, so getAmount and getPersonalAmount return the same stored
 * value.
 */
package com.bridalio.vault.domain.cashdesk.audit;

import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.domain.audit.PersonalBalanceChangeEvent;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;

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
@DiscriminatorValue("CASH_DESK_DEPOSIT")
public class CashDeskDepositEvent extends CashDeskEvent implements CustomerMoneyAccountEvent, PersonalBalanceChangeEvent {

	@ManyToOne
	@JoinColumn(name = "CUSTOMER_ID")
	private Customer customer;

	@Column(name = "PERSONAL_AMOUNT")
	private BigDecimal personalAmount;

	@Column(name = "BALANCE_CHANGE")
	private BigDecimal balanceChange;

	@Column(name = "FINAL_PERSONAL_BALANCE")
	private BigDecimal finalPersonalBalance;

	/**
	 * The DISCRIMINATOR column is read-only here (not insertable or updatable), so this field
	 * never writes the row type. The initializer gives a new, unsaved event the deposit type, and
	 * a loaded event takes the value from the column, which JPA sets to CASH_DESK_DEPOSIT.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "DISCRIMINATOR", insertable = false, updatable = false)
	private CustomerMoneyAccountEventType type = CustomerMoneyAccountEventType.CASH_DESK_DEPOSIT;

	@ManyToOne
	@JoinColumn(name = "OPERATOR_ID")
	private CashDeskOperator operator;

	public static CashDeskDepositEvent of(CashDesk cashDesk, CashDeskOperator operator, DateTime date,
			BigDecimal personalAmount, BigDecimal personalAccountBalance, Customer customer) {
		CashDeskDepositEvent event = new CashDeskDepositEvent();
		event.setCashDesk(cashDesk);
		event.setOperator(operator);
		event.setDate(date);
		event.setPersonalAmount(personalAmount);
		// For a deposit the balance change equals the deposited amount, so depositing 50 records a
		// change of +50 alongside a personal amount of 50.
		event.setBalanceChange(personalAmount);
		event.setFinalPersonalBalance(personalAccountBalance);
		event.setCustomer(customer);
		return event;
	}

	@Override
	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	@Override
	public BigDecimal getPersonalAmount() {
		return personalAmount;
	}

	public void setPersonalAmount(BigDecimal personalAmount) {
		this.personalAmount = personalAmount;
	}

	@Override
	public String getDefaultDescription() {
		return type.getDefaultDescription();
	}

	/**
	 * The description is always empty, so callers that need text fall back to
	 * getDefaultDescription, which comes from the event type.
	 */
	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public CustomerMoneyAccountEventType getType() {
		return type;
	}

	@Override
	public BigDecimal getBalanceChange() {
		return balanceChange;
	}

	public void setBalanceChange(BigDecimal balanceChange) {
		this.balanceChange = balanceChange;
	}

	public CashDeskOperator getOperator() {
		return operator;
	}

	public void setOperator(CashDeskOperator operator) {
		this.operator = operator;
	}

	/**
	 * The amount required by CashDeskEvent is the personal amount, the same value
	 * getPersonalAmount returns.
	 */
	@Override
	public BigDecimal getAmount() {
		return personalAmount;
	}

	@Override
	public BigDecimal getFinalPersonalBalance() {
		return finalPersonalBalance;
	}

	public void setFinalPersonalBalance(BigDecimal finalPersonalBalance) {
		this.finalPersonalBalance = finalPersonalBalance;
	}

}
