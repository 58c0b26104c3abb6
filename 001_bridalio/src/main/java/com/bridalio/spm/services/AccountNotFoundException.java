/*
 * Checked exception carrying only a message, raised when a user has no payment-system account.
 */
package com.bridalio.spm.services;

public class AccountNotFoundException extends Exception {
	
	public AccountNotFoundException(String message) {
		super(message);
	}
}
