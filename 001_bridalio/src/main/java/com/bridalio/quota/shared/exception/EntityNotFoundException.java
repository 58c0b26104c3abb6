/*
 * Signals that a looked-up entity was not found. Message, key, arguments and optional cause go to
 * IllegalInputException unchanged.
 */
package com.bridalio.quota.shared.exception;

public class EntityNotFoundException extends IllegalInputException {

    private static final long serialVersionUID = 1L;

    public EntityNotFoundException(String message, ErrorMessageKey key, Object... args) {
        super(message, key, args);
    }

    public EntityNotFoundException(Throwable e, String message, ErrorMessageKey key, Object... args) {
        super(e, message, key, args);
    }
}
