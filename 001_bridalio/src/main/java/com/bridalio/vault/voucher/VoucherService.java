/*
 * Declares voucher operations: redeeming a code at a cash desk, by self-service or via the API,
 * and expiring overdue vouchers.
 */
package com.bridalio.vault.voucher;

import com.bridalio.vault.web.util.Metadata;

public interface VoucherService {

	VoucherRedemptionEvent redeemVoucherFromCashdesk(String code, Long customerId, Long cashDeskId, String operatorExternalId, Metadata metadata);

	VoucherRedemptionEvent redeemVoucherThroughSelfService(String code, Long customerId, Metadata metadata);

	void expireVouchers();
	
	/**
	 * Unlike the other redemption methods, this one identifies the customer by GUID, takes a
	 * voucher state, and returns nothing.
	 */
	void redeemVoucherThroughAPI(String code, String customerGuid, VoucherState state, Metadata metadata);

}
