/*
 * Records a refund of a concluded transaction as a TransactionEvent subclass under
 * TRANSACTION_REFUND. It also serves as a customer money account event with separate views of the
 * personal and virtual balance changes. The factory stores the refunded personal and virtual
 * amounts, their sum as the balance change, and the personal and virtual balances passed in as the
 * final balances. The event type is fixed to TRANSACTION_REFUND and supplies the default
 * description.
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
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.joda.time.DateTime;

@Entity
@DiscriminatorValue("TRANSACTION_REFUND")
public class TransactionRefundEvent extends TransactionEvent implements CustomerMoneyAccountEvent, PersonalBalanceChangeEvent, VirtualBalanceChangeEvent {

	/**
	 * Declared as ConcludedTransaction but mapped to the TransactionEvent entity through
	 * AUDIT_EVENT_ID, so the referenced row is loaded through the TransactionEvent hierarchy.
	 */
	@ManyToOne(targetEntity = TransactionEvent.class)
	@JoinColumn(name = "AUDIT_EVENT_ID")
	private ConcludedTransaction transaction;
	@Column(name = "PERSONAL_AMOUNT")
	private BigDecimal personalAmount;
	@Column(name = "VIRTUAL_AMOUNT")
	private BigDecimal virtualAmount;
	@Column(name = "BALANCE_CHANGE")
	private BigDecimal balanceChange;
	@Column(name = "FINAL_PERSONAL_BALANCE")
	private BigDecimal finalPersonalBalance;
	@Column(name = "FINAL_VIRTUAL_BALANCE")
	private BigDecimal finalVirtualBalance;
	/**
	 * The DISCRIMINATOR column is written by the inheritance mapping, not by this field. With
	 * insertable and updatable false, JPA only reads it, and the initializer supplies the correct
	 * type before the entity is saved.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "DISCRIMINATOR", insertable = false, updatable = false)
	private CustomerMoneyAccountEventType type = CustomerMoneyAccountEventType.TRANSACTION_REFUND;

	public static TransactionRefundEvent of(ApiUser merchantAccount, Customer customer, DateTime date, String description, String transactionId, ConcludedTransaction transaction, BigDecimal virtualAmount, BigDecimal personalAmount, BigDecimal personalAccountBalance, BigDecimal virtualBalance) {
		TransactionRefundEvent event = new TransactionRefundEvent();
		event.setMerchantAccount(merchantAccount);
		event.setCustomer(customer);
		event.setDate(date);
		event.setDescription(description);
		event.setTransactionId(transactionId);
		event.setTransaction(transaction);
		event.setPersonalAmount(personalAmount);
		event.setVirtualAmount(virtualAmount);
		// The balance change is the sum of both parts: 7.00 personal and 3.00 virtual store 10.00,
		// and a null amount throws NullPointerException here.
		event.setBalanceChange(personalAmount.add(virtualAmount));
		event.setFinalPersonalBalance(personalAccountBalance);
		event.setFinalVirtualBalance(virtualBalance);
		return event;
	}

	public ConcludedTransaction getTransaction() {
		return transaction;
	}

	public void setTransaction(ConcludedTransaction transaction) {
		this.transaction = transaction;
	}

	@Override
	public BigDecimal getPersonalAmount() {
		return personalAmount;
	}

	public void setPersonalAmount(BigDecimal personalAmount) {
		this.personalAmount = personalAmount;
	}

	@Override
	public BigDecimal getVirtualAmount() {
		return virtualAmount;
	}

	public void setVirtualAmount(BigDecimal virtualAmount) {
		this.virtualAmount = virtualAmount;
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
	public String getDefaultDescription() {
		return type.getDefaultDescription();
	}

	public void setBalanceChange(BigDecimal balanceChange) {
		this.balanceChange = balanceChange;
	}

	/**
	 * Recomputed from the two amounts on each call rather than read from balanceChange, so it
	 * matches that stored value only while neither amount has been changed through its setter.
	 */
	public BigDecimal getAmount() {
		return personalAmount.add(virtualAmount);
	}

	@Override
	public BigDecimal getFinalPersonalBalance() {
		return finalPersonalBalance;
	}

	public void setFinalPersonalBalance(BigDecimal finalPersonalBalance) {
		this.finalPersonalBalance = finalPersonalBalance;
	}

	@Override
	public BigDecimal getFinalVirtualBalance() {
		return finalVirtualBalance;
	}

	public void setFinalVirtualBalance(BigDecimal finalVirtualBalance) {
		this.finalVirtualBalance = finalVirtualBalance;
	}

}
