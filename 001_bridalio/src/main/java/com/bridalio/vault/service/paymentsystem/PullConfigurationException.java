/*
 * Defines a BusinessException subtype whose constructors pass an ErrorMessageKey and its
 * arguments, optionally with a message and a Throwable, unchanged to the superclass.
 */
package com.bridalio.vault.service.paymentsystem;

import com.bridalio.vault.exception.BusinessException;
import com.bridalio.vault.exception.ErrorMessageKey;

public class PullConfigurationException extends BusinessException {
    public PullConfigurationException(ErrorMessageKey key, Object... args) {
        super(key, args);
    }

    public PullConfigurationException(String message, ErrorMessageKey key, Object... args) {
        super(message, key, args);
    }

    /**
     * The Throwable goes first here, ahead of the message, matching the superclass constructor's
     * parameter order.
     */
    public PullConfigurationException(Throwable e, String message, ErrorMessageKey key, Object... args) {
        super(e, message, key, args);
    }
}
