/*
 * Redeems a voucher by code for a customer through three entry points: a cash desk, self-service,
 * or the API with a requested REDEEMED state. Each entry point loads and locks the voucher in
 * getRedeemableVoucher, which rejects unknown, expired or non-NEW vouchers. It then marks the
 * voucher redeemed, books its amount as a deposit through PersonalDepositAndWithdrawalService, and
 * finally updates the voucher. expireVouchers hands bulk expiry to the DAO.
 */
package com.bridalio.vault.voucher;

import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.service.paymentsystem.PersonalDepositAndWithdrawalService;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.web.util.Metadata;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
class VoucherServiceImpl implements VoucherService {

	private static final Logger LOGGER = LoggerFactory.getLogger(VoucherServiceImpl.class);

	@Autowired
	private VoucherDao voucherDao;

	@Autowired
	private PersonalDepositAndWithdrawalService personalDepositAndWithdrawalService;

	@Override
	public VoucherRedemptionEvent redeemVoucherFromCashdesk(String code, Long customerId, Long cashDeskId, String operatorExternalId, Metadata metadata) {
		LOGGER.debug("Attempting to redeem voucher [{}] for customer [id:{}] at cash desk [id:{}]", code, customerId, cashDeskId);
		// The voucher is checked and locked before customer, cash desk and operator are loaded, so
		// an invalid code fails first.
		Voucher voucher = getRedeemableVoucher(code);
		Customer customer = voucherDao.findCustomerById(customerId);
		CashDesk cashDesk = voucherDao.findCashDeskById(cashDeskId);
		CashDeskOperator operator = voucherDao.findCashDeskOperatorByExternalId(operatorExternalId);
		// The voucher is marked redeemed before the deposit, and the deposit takes the voucher's
		// amount and the voucher itself; the update afterwards writes the new state.
		voucher.redeem();
		VoucherRedemptionEvent event = personalDepositAndWithdrawalService.voucherCashDeskDeposit(customer, voucher.getAmount(),
				voucherDescription(voucher), voucher, cashDesk, operator, metadata);
		voucherDao.update(voucher);
		LOGGER.info("Redeemed voucher [{}] of [{}] for customer [id:{}] at cash desk [id:{}]", code, voucher.getAmount(), customerId, cashDeskId);
		return event;
	}

	@Override
	public VoucherRedemptionEvent redeemVoucherThroughSelfService(String code, Long customerId, Metadata metadata) {
		LOGGER.debug("Attempting to redeem voucher [{}] for customer [id:{}]", code, customerId);
		// Voucher checks run before the customer lookup because Java evaluates the arguments left
		// to right.
		return redeem(getRedeemableVoucher(code), voucherDao.findCustomerById(customerId), metadata);
	}

	@Override
	public void expireVouchers() {
		// Only the DAO call does the work; the log line gives no count.
		voucherDao.expireVouchers();
		LOGGER.info("Expired vouchers past their expiration date");
	}

	@Override
	public void redeemVoucherThroughAPI(String code, String customerGuid, VoucherState state, Metadata metadata) {
		LOGGER.debug("Attempting to change voucher [{}] to state [{}] for customer [guid:{}]", code, state, customerGuid);
		// Any requested state other than REDEEMED is rejected before any lookup, with
		// INVALID_VOUCHER_STATE.
		Validate.isTrue(state == VoucherState.REDEEMED, ErrorMessageKey.INVALID_VOUCHER_STATE, "Requested voucher state should be [%s] but is [%s]",
				VoucherState.REDEEMED, state);
		Customer customer = voucherDao.findCustomerByGuid(customerGuid);
		if (customer == null) {
			throw new EntityNotFoundException("Customer guid [%s] is invalid", ErrorMessageKey.INVALID_CUSTOMER_ID, customerGuid);
		}
		// The redemption event is not returned to API callers.
		redeem(getRedeemableVoucher(code), customer, metadata);
	}

	private VoucherRedemptionEvent redeem(Voucher voucher, Customer customer, Metadata metadata) {
		// The same order as at the cash desk applies here: redeem, then deposit, then update the
		// voucher.
		voucher.redeem();
		VoucherRedemptionEvent event = personalDepositAndWithdrawalService.voucherSelfServiceDeposit(customer, voucher.getAmount(),
				voucherDescription(voucher), voucher, metadata);
		voucherDao.update(voucher);
		LOGGER.info("Redeemed voucher [{}] of [{}] for customer [guid:{}]", voucher.getCode(), voucher.getAmount(), customer.getGuid());
		return event;
	}

	private Voucher getRedeemableVoucher(String code) {
		// A blank or null code fails with INVALID_VOUCHER_CODE before the DAO is queried.
		Validate.notBlank(code, ErrorMessageKey.INVALID_VOUCHER_CODE, "Voucher code cannot be blank", code);
		Voucher voucher = voucherDao.findByCode(code);
		if (voucher == null) {
			throw new EntityNotFoundException("Voucher code [%s] does not exist", ErrorMessageKey.INVALID_VOUCHER_CODE, code);
		}
		// The state checks below run after the lock; moving them above it would test the state
		// without the lock held.
		voucherDao.lock(voucher);
		// A NEW voucher whose expiration date has passed counts as expired even before
		// expireVouchers marks it EXPIRED; a voucher with no expiration date never expires this
		// way.
		if (voucher.getState() == VoucherState.EXPIRED
				|| (voucher.getState() == VoucherState.NEW && voucher.getExpirationDate() != null && voucher.getExpirationDate().isBefore(DateTime.now()))) {
			throw new IllegalInputException("Voucher [%s] has expired", ErrorMessageKey.VOUCHER_EXPIRED, code);
		}
		// Anything left that is not NEW, such as REDEEMED or REMOVED, fails with
		// INVALID_VOUCHER_STATE instead of VOUCHER_EXPIRED.
		Validate.isTrue(voucher.getState() == VoucherState.NEW, ErrorMessageKey.INVALID_VOUCHER_STATE,
				"Invalid voucher state. Should be [%s] but is [%s]", VoucherState.NEW, voucher.getState());
		return voucher;
	}

	private static String voucherDescription(Voucher voucher) {
		return "Voucher " + voucher.getCode();
	}
}
