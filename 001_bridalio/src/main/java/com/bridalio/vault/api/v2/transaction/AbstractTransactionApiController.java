/*
 * Shared base for the transaction API controllers: it turns a failed processing result into a
 * BusinessException and rejects transaction ids that cannot stand as a single URI path segment.
 */
package com.bridalio.vault.api.v2.transaction;

import com.bridalio.vault.api.v2.BusinessException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.service.CustomerService;
import com.bridalio.vault.service.transaction.TransactionInfo;

import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractTransactionApiController {
    /**
     * The pattern is anchored and needs at least one character, so an empty id fails, "abc123"
     * passes, and any value holding a '/' is rejected.
     */
    protected static final Pattern VALID_URI_PATH_SEGMENT = Pattern.compile("^[\\p{Alpha}\\p{Digit}-\\._~]+$");

    @Autowired
    private CustomerService customerService;


    protected void checkTransactionStatus(TransactionInfo transactionInfo) {
        // Only SUCCESS and DUPLICATE_REQUEST_OK pass; any other status throws with the processing
        // result's own error message.
        if (transactionInfo.getStatus() != TransactionInfo.TransactionStatus.SUCCESS && transactionInfo.getStatus() != TransactionInfo.TransactionStatus.DUPLICATE_REQUEST_OK) {
            throw new BusinessException(transactionInfo.getErrorMessage());
        }
    }

    protected void validPathSegment(final String transactionId) {
        // A null id is let through unchecked.
        if (transactionId != null && !VALID_URI_PATH_SEGMENT.matcher(transactionId).matches()) {
            throw new IllegalInputException("Transaction ID syntax error", ErrorMessageKey.INVALID_TRANSACTION);
        }
    }
}
