/*
 * A transaction-processing failure that always carries the INSUFFICIENT_ACCOUNT_BALANCE error key;
 * the message and its args go to the parent together with that key.
 */
package com.bridalio.vault.service.transaction;

import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.TransactionProcessingException;

/**
 * The available balance does not cover the requested amount.
 */
public class InsufficientBalanceException extends TransactionProcessingException {

    private static final long serialVersionUID = 1L;

    public InsufficientBalanceException(final String message, final Object... args) {
        super(message, ErrorMessageKey.INSUFFICIENT_ACCOUNT_BALANCE, args);
    }
}
