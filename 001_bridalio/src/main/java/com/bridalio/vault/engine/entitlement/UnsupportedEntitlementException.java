/*
 * Business exception whose only constructor fixes the message key to
 * ErrorMessageKey.UNSUPPORTED_ENTITLEMENT; it carries no other data.
 */
package com.bridalio.vault.engine.entitlement;

import com.bridalio.vault.exception.BusinessException;
import com.bridalio.vault.exception.ErrorMessageKey;

public class UnsupportedEntitlementException extends BusinessException {
	
	private static final long serialVersionUID = 1L;

	public UnsupportedEntitlementException() {
		super(ErrorMessageKey.UNSUPPORTED_ENTITLEMENT);
	}
}
