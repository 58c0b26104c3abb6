/*
 * Persisted audit record, under the INITIAL_IMPORT_DEBT discriminator, of a debt brought in with a
 * customer's initial data import. It also implements ConcludedTransaction, so it can stand where a
 * finished transaction is expected. The factory takes the date from its caller instead of using
 * the current time, and the debt figure is kept only in balanceChange.
 */
package com.bridalio.vault.domain.audit;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.joda.time.DateTime;

@Entity
@DiscriminatorValue("INITIAL_IMPORT_DEBT")
public class InitialImportDebtEvent extends TransactionEvent implements CustomerMoneyAccountEvent, PersonalBalanceChangeEvent, ConcludedTransaction {

	/**
	 * Read-only discriminator mapping; the initializer supplies the value before the entity is
	 * saved.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "DISCRIMINATOR", insertable = false, updatable = false)
	private CustomerMoneyAccountEventType type = CustomerMoneyAccountEventType.INITIAL_IMPORT_DEBT;

	@Column(name = "PERSONAL_AMOUNT")
	private BigDecimal personalAmount;

	@Column(name = "BALANCE_CHANGE")
	private BigDecimal balanceChange;

	@Column(name = "FINAL_PERSONAL_BALANCE")
	private BigDecimal finalPersonalBalance;

	public static InitialImportDebtEvent of(Customer customer, BigDecimal initialBalance, String transactionId, ApiUser merchantAccount, String description, DateTime date) {
		InitialImportDebtEvent event = new InitialImportDebtEvent();
		event.setCustomer(customer);
		// Personal amount and final personal balance both start at zero, so getAmount also returns
		// zero: for an initial balance of 40, getAmount gives 0 while getBalanceChange gives 40.
		event.setPersonalAmount(BigDecimal.ZERO);
		event.setFinalPersonalBalance(BigDecimal.ZERO);
		event.setBalanceChange(initialBalance);
		event.setTransactionId(transactionId);
		event.setMerchantAccount(merchantAccount);
		event.setDescription(description);
		event.setDate(date);
		return event;
	}

	/**
	 * No virtual or tax part is recorded for an imported debt, so this and getTax return constant
	 * zeros rather than stored columns.
	 */
	@Override
	public BigDecimal getVirtualAmount() {
		return BigDecimal.ZERO;
	}

	@Override
	public BigDecimal getAmount() {
		return personalAmount;
	}

	@Override
	public BigDecimal getTax() {
		return BigDecimal.ZERO;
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
	public String getDefaultDescription() {
		return type.getDefaultDescription();
	}

	@Override
	public BigDecimal getPersonalAmount() {
		return personalAmount;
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
