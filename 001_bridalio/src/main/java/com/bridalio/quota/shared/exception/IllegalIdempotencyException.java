/*
 * A distinct IllegalInputException subtype that callers can catch separately. Both constructors
 * forward message, key, arguments and optional cause unchanged.
 */
package com.bridalio.quota.shared.exception;

public class IllegalIdempotencyException extends IllegalInputException {

    private static final long serialVersionUID = 1L;

    public IllegalIdempotencyException(String message, ErrorMessageKey key, Object... args) {
        super(message, key, args);
    }

    public IllegalIdempotencyException(Throwable e, String message, ErrorMessageKey key, Object... args) {
        super(e, message, key, args);
    }
}
