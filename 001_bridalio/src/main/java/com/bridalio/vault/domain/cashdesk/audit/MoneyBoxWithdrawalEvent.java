/*
 * Records cash taken out of a cash desk's money box by an operator for a stated purpose, saved
 * under the discriminator value MONEY_BOX_WITHDRAWAL. The factory of sets every field. Because
 * purpose has no setter, only of or persistence sets it.
 */
package com.bridalio.vault.domain.cashdesk.audit;

import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.joda.time.DateTime;

@Entity
@DiscriminatorValue("MONEY_BOX_WITHDRAWAL")
public class MoneyBoxWithdrawalEvent extends CashDeskEvent {

	/**
	 * The purpose is stored in the DESCRIPTION column.
	 */
	@Column(name = "DESCRIPTION")
	private String purpose;

	@Column(name = "AMOUNT")
	private BigDecimal amount;

	@ManyToOne
	@JoinColumn(name = "OPERATOR_ID")
	private CashDeskOperator operator;

	public static MoneyBoxWithdrawalEvent of(CashDesk cashDesk, CashDeskOperator operator, DateTime date, BigDecimal amount, String purpose) {
		MoneyBoxWithdrawalEvent event = new MoneyBoxWithdrawalEvent();
		event.setCashDesk(cashDesk);
		event.setOperator(operator);
		event.setDate(date);
		event.setAmount(amount);
		event.purpose = purpose;
		return event;
	}

	public String getPurpose() {
		return purpose;
	}

	/**
	 * The amount is returned exactly as passed to of or setAmount, and no sign is applied for the
	 * withdrawal.
	 */
	@Override
	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public CashDeskOperator getOperator() {
		return operator;
	}

	public void setOperator(CashDeskOperator operator) {
		this.operator = operator;
	}

}
