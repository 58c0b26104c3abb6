/*
 * Parent of EntityNotFoundException and IllegalIdempotencyException. It adds no state and forwards
 * everything to BusinessException.
 */
package com.bridalio.quota.shared.exception;

public class IllegalInputException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public IllegalInputException(String message, ErrorMessageKey key, Object... args) {
        super(message, key, args);
    }

    public IllegalInputException(Throwable e, String message, ErrorMessageKey key, Object... args) {
        super(e, message, key, args);
    }
}
