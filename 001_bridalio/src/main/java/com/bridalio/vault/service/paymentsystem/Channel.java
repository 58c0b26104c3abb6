/*
 * A fixed set of five channel constants, from cash desk to import.
 */
package com.bridalio.vault.service.paymentsystem;

public enum Channel {
	CASHDESK,
	PAYMENT_MACHINE,
	PAYMENT_GATEWAY,
	VOUCHER,
	IMPORT
}
