package com.bridalio.quota.system.quotaidentifier;

import com.bridalio.quota.shared.exception.ErrorMessageKey;
import com.bridalio.quota.shared.exception.IllegalInputException;

/**
 * Exception thrown when given quota identifier is not compatible with any of the current QuotaIdentifier instances.
 */
public class InvalidQuotaIdentifierException extends IllegalInputException {

	private static final long serialVersionUID = 6597471144291062693L;

	public InvalidQuotaIdentifierException(String name) {
		super("Invalid quota identifier: %s", ErrorMessageKey.INVALID_ARGUMENT, name);
	}
}
