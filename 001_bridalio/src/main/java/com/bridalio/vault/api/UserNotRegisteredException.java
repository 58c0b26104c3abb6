/*
 * EntityNotFoundException subtype that forwards its message, ErrorMessageKey and format arguments,
 * with or without a cause, to the superclass; SharedExceptionHandler therefore answers it with
 * 400.
 */
package com.bridalio.vault.api;

import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;

public class UserNotRegisteredException extends EntityNotFoundException {
    public UserNotRegisteredException(Throwable e, String message, ErrorMessageKey key, Object... args) {
        super(e, message, key, args);
    }

    public UserNotRegisteredException(String message, ErrorMessageKey key, Object... args) {
        super(message, key, args);
    }
}
