/*
 * Records a refund paid out at a cash desk, linking the concluded transaction and the refund event
 * it settles. The customer, date, personal amount and virtual amount are not stored here but are
 * read from refundEvent. So refundEvent must be set, as of does, before those getters are called,
 * or they throw NullPointerException. getAmount adds the personal and virtual parts.
 */
package com.bridalio.vault.domain.cashdesk.audit;

import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.ConcludedTransaction;
import com.bridalio.vault.domain.audit.TransactionEvent;
import com.bridalio.vault.domain.audit.TransactionRefundEvent;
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
@DiscriminatorValue("CASH_DESK_REFUND")
public class CashDeskRefundEvent extends CashDeskEvent {

	/**
	 * The field is typed as ConcludedTransaction, so targetEntity tells JPA that the mapped entity
	 * is TransactionEvent.
	 */
	@ManyToOne(targetEntity = TransactionEvent.class)
	@JoinColumn(name = "AUDIT_EVENT_ID")
	private ConcludedTransaction concludedTransaction;

	@ManyToOne
	@JoinColumn(name = "REFUND_EVENT_ID")
	private TransactionRefundEvent refundEvent;

	/**
	 * The reason goes in the DESCRIPTION column, the same column MoneyBoxWithdrawalEvent uses for
	 * its purpose.
	 */
	@Column(name = "DESCRIPTION")
	private String reason;

	@ManyToOne
	@JoinColumn(name = "OPERATOR_ID")
	private CashDeskOperator operator;

	public static CashDeskRefundEvent of(CashDesk cashDesk, CashDeskOperator operator, ConcludedTransaction concludedTransaction,
			TransactionRefundEvent refundEvent, DateTime date, String reason) {
		CashDeskRefundEvent event = new CashDeskRefundEvent();
		event.setCashDesk(cashDesk);
		event.setOperator(operator);
		event.concludedTransaction = concludedTransaction;
		event.refundEvent = refundEvent;
		event.setDate(date);
		event.setReason(reason);
		return event;
	}

	public Customer getCustomer() {
		return refundEvent.getCustomer();
	}

	public ConcludedTransaction getConcludedTransaction() {
		return concludedTransaction;
	}

	/**
	 * The reported date is the refund event's date, not the date stored through setDate in of.
	 */
	@Override
	public DateTime getDate() {
		return refundEvent.getDate();
	}

	public BigDecimal getPersonalAmount() {
		return refundEvent.getPersonalAmount();
	}

	public BigDecimal getVirtualAmount() {
		return refundEvent.getVirtualAmount();
	}

	/**
	 * The total is personal plus virtual: 30 personal and 20 virtual give 50, and a null part
	 * throws NullPointerException.
	 */
	@Override
	public BigDecimal getAmount() {
		return getPersonalAmount().add(getVirtualAmount());
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public CashDeskOperator getOperator() {
		return operator;
	}

	public void setOperator(CashDeskOperator operator) {
		this.operator = operator;
	}
}
