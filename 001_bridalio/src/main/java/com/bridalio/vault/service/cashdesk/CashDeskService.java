/*
 * Defines the service contract for cash desks: moving amounts into and out of a desk and into and
 * out of customer personal and virtual accounts, opening, closing and closing out desks, refunding
 * charges, redeeming vouchers, and reading desks, operators, closures, receipts and charges. Most
 * money-moving methods identify the acting operator by a GUID string, take a Metadata argument and
 * use BigDecimal amounts. Lookups return either a plain List or a FilterResult shaped by a
 * BaseFilter.
 */
package com.bridalio.vault.service.cashdesk;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.balancemanagement.BalanceDecreaseEvent;
import com.bridalio.vault.domain.balancemanagement.BalanceIncreaseEvent;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskClosure;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;
import com.bridalio.vault.domain.cashdesk.Charge;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskDepositEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEventType;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskRefundEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskWithdrawalEvent;
import com.bridalio.vault.voucher.VoucherRedemptionEvent;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.DateTime;

public interface CashDeskService {

	/**
	 * Returns nothing, so unlike the customer-account deposit below, the caller gets no event
	 * object back.
	 */
	void depositMoneyIntoCashDesk(long cashDeskId, BigDecimal amount, String operatorGuid, String description,
   			Metadata metadata);

	void withdrawMoneyFromCashDesk(long cashDeskId, BigDecimal amount, String operatorGuid, String description,
   			Metadata metadata);

	void openCashDesk(long cashDeskId, String operatorGuid);

	void closeCashDesk(long cashDeskId, String operatorGuid);

	/**
	 * Returns a CashDeskDepositEvent, the same type that getDepositReceipt returns for an event
	 * id.
	 */
	CashDeskDepositEvent depositMoneyIntoCustomerPersonalAccount(long cashDeskId, String customerGuid,
   			BigDecimal amount, String operatorGuid, Metadata metadata);

	/**
	 * Targets a merchant account by boxed Long id and returns a BalanceIncreaseEvent rather than a
	 * cash-desk event; the customer GUID comes after the amount here, unlike the personal-account
	 * deposit.
	 */
	BalanceIncreaseEvent depositMoneyIntoCustomerVirtualAccount(long cashDeskId, String operatorGuid,
   			Long merchantAccountId, BigDecimal amount, String customerGuid, Metadata metadata);

	/**
	 * Returns a CashDeskClosure, whereas closeCashDesk with the same arguments returns nothing.
	 */
	CashDeskClosure performCashDeskClosure(long cashDeskId, String operatorGuid);

	List<CashDesk> getAssignedCashDesks(String operatorGuid);

	CashDesk getAssignedCashDesk(long cashDeskId, String operatorGuid);

	/**
	 * A filtered variant of the list lookup above, returning a FilterResult built from the given
	 * BaseFilter.
	 */
	FilterResult<CashDesk> getAssignedCashDesks(String operatorGuid, BaseFilter filter);
	
	CashDesk getOpenCashDesk(long cashDeskId, String operatorGuid);

	CashDesk getCashDesk(long cashDeskId);

	CashDeskClosure getClosure(long closureId);

	CashDeskDepositEvent getDepositReceipt(long eventId);

	CashDeskWithdrawalEvent getWithdrawalReceipt(long eventId);

	CashDeskWithdrawalEvent withdrawMoneyFromCustomerAccount(long cashDeskId, String customerGuid, BigDecimal amount, String operatorGuid, Metadata metadata);

	BalanceDecreaseEvent withdrawMoneyFromCustomerVirtualAccount(long cashDeskId, String operatorGuid, Long merchantAccountId, BigDecimal amount, String customerGuid, Metadata metadata);

	/**
	 * Takes the amount and a free-form status string alongside the charge id, and returns the same
	 * event type that getRefundReceipt reads by id.
	 */
	CashDeskRefundEvent refundCharge(long cashDeskId, String operatorGuid, long chargeId, BigDecimal amount, String status, String customerGuid, Metadata metadata);

	CashDeskRefundEvent getRefundReceipt(long eventId);

	FilterResult<Charge> getChargesForCurrentPeriod(Customer customer, ApiUser merchantAccount, DateTime periodBeginDate, DateTime theDate, String orderBy, BaseFilter filter);

	/**
	 * The desk and operator ids are boxed Longs, unlike the primitive ids elsewhere, so callers
	 * can pass null.
	 */
	FilterResult<CashDeskClosure> getClosures(Long cashDeskId, Long operatorId, DateTime from, DateTime to, BaseFilter filter);

	/**
	 * Paged with an explicit int page size and page number rather than a BaseFilter;
	 * getOperatorClosureCount gives a count for the same operator GUID.
	 */
	List<CashDeskClosure> getOperatorClosures(String operatorGuid, int pageSize, int page);
	
	Long getOperatorClosureCount(String operatorGuid);

	CashDeskOperator getOperator(Long operatorId);
	
	List<CashDeskOperator> getOperators();
	
	FilterResult<CashDesk> getCashDesks(BaseFilter filter);

	CashDeskOperator getOperatorByGuid(String operatorGuid);

	/**
	 * Identifies the operator by numeric id instead of the GUID string that the other money
	 * operations take.
	 */
	VoucherRedemptionEvent redeemVoucher(String voucherCode, Long operatorId, Long cashDeskId, String customerGuid, Metadata metadata);

	/**
	 *
	 * @param cashDesk cashDesk to search events in
	 * @param from start date of searched events
	 * @param to end date of searched events
	 * @param eventTypes event types to filter by
	 * @param filter filter to apply
	 * @return Only unclosed events for a cash desk filtered by chosen eventTypes and dates
	 */
	FilterResult<CashDeskEvent> getUnclosedEvents(CashDesk cashDesk, DateTime from, DateTime to, List<CashDeskEventType> eventTypes, BaseFilter filter);
}
