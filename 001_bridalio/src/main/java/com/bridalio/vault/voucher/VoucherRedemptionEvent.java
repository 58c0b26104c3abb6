/*
 * Records one voucher redemption as an audit event, stored among other audit events under the
 * VOUCHER_REDEMPTION discriminator. It holds the voucher, customer, amount credited and personal
 * balance afterwards, plus the cash desk and operator when redemption went through a desk. The
 * static factories are the only way to fill the fields, and the getters expose them through the
 * money-account and balance-change event interfaces.
 */
package com.bridalio.vault.voucher;

import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.AuditEvent;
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
import javax.persistence.OneToOne;

import org.joda.time.DateTime;

@Entity
@DiscriminatorValue("VOUCHER_REDEMPTION")
public class VoucherRedemptionEvent extends AuditEvent implements CustomerMoneyAccountEvent, PersonalBalanceChangeEvent {

	@OneToOne
	@JoinColumn(name = "VOUCHER_ID")
	private Voucher voucher;

	@ManyToOne
	@JoinColumn(name = "CUSTOMER_ID")
	private Customer customer;

	@Column(name = "BALANCE_CHANGE")
	private BigDecimal balanceChange;

	@Column(name = "FINAL_PERSONAL_BALANCE")
	private BigDecimal finalPersonalBalance;

	@Column(name = "PERSONAL_AMOUNT")
	private BigDecimal personalAmount;

	/**
	 * The column is read-only here because the discriminator already writes it; the initializer
	 * gives new, unsaved events the right type too.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "DISCRIMINATOR", insertable = false, updatable = false)
	private CustomerMoneyAccountEventType type = CustomerMoneyAccountEventType.VOUCHER_REDEMPTION;

	@ManyToOne
	@JoinColumn(name = "OPERATOR_ID")
	private CashDeskOperator operator;

	@ManyToOne
	@JoinColumn(name = "CASH_DESK_ID")
	private CashDesk cashDesk;

	/**
	 * The same personalAmount fills both balanceChange and personalAmount, so the two getters
	 * return equal values for events built here.
	 */
	public static VoucherRedemptionEvent of(Voucher voucher, BigDecimal personalAmount, BigDecimal personalAccountBalance, DateTime date, Customer customer, CashDeskOperator operator, CashDesk cashDesk) {
		VoucherRedemptionEvent event = new VoucherRedemptionEvent();
		event.voucher = voucher;
		event.balanceChange = personalAmount;
		event.finalPersonalBalance = personalAccountBalance;
		event.setDate(date);
		event.customer = customer;
		event.operator = operator;
		event.cashDesk = cashDesk;
		event.personalAmount = personalAmount;
		return event;
	}

	/**
	 * Shorter form that leaves the operator and cash desk null.
	 */
	public static VoucherRedemptionEvent of(Voucher voucher, BigDecimal personalAmount, BigDecimal personalAccountBalance, DateTime date, Customer customer) {
		return of(voucher, personalAmount, personalAccountBalance, date, customer, null, null);
	}

	public Voucher getVoucher() {
		return voucher;
	}

	@Override
	public Customer getCustomer() {
		return customer;
	}

	@Override
	public String getDefaultDescription() {
		// Description text comes from the event type, not from the stored fields.
		return type.getDefaultDescription();
	}

	@Override
	public BigDecimal getBalanceChange() {
		return balanceChange;
	}

	@Override
	public BigDecimal getPersonalAmount() {
		return personalAmount;
	}

	@Override
	public CustomerMoneyAccountEventType getType() {
		return type;
	}

	public CashDeskOperator getOperator() {
		return operator;
	}

	public CashDesk getCashDesk() {
		return cashDesk;
	}

	@Override
	public String getDescription() {
		return "";
	}
	
	@Override
	public BigDecimal getFinalPersonalBalance() {
		return finalPersonalBalance;
	}
}
