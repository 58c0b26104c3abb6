/*
 * Business exception whose constructors both attach the USER_MANAGEMENT_COMMUNICATION error key
 * and differ only in whether a cause is kept.
 */
package com.bridalio.vault.service.usermanagement;

import com.bridalio.vault.exception.BusinessException;
import com.bridalio.vault.exception.ErrorMessageKey;

public class UserManagementException extends BusinessException {

	private static final long serialVersionUID = 1L;

	public UserManagementException(String message, Throwable e) {
		// The parent constructor takes the cause first, the reverse of this constructor's argument
		// order.
		super(e, message, ErrorMessageKey.USER_MANAGEMENT_COMMUNICATION);
	}

	public UserManagementException(String message) {
		super(message, ErrorMessageKey.USER_MANAGEMENT_COMMUNICATION);
	}

}
