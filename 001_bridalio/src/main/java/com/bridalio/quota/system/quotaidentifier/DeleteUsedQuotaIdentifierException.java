/*
 * Exception for refusing to delete a quota identifier that quotas still use; every instance
 * carries the DELETE_USED_QUOTA_IDENTIFIER message key and id.
 */
package com.bridalio.quota.system.quotaidentifier;

import com.bridalio.quota.shared.exception.BusinessException;
import com.bridalio.quota.shared.exception.ErrorMessageKey;

public class DeleteUsedQuotaIdentifierException extends BusinessException {
	
	private static final long serialVersionUID = -4059657680394031119L;

	/**
	 * Any arguments are passed on to BusinessException beside the fixed key.
	 */
	public DeleteUsedQuotaIdentifierException(Object... args) {
		super(ErrorMessageKey.DELETE_USED_QUOTA_IDENTIFIER.getMessageId(), ErrorMessageKey.DELETE_USED_QUOTA_IDENTIFIER, args);
	}

}
