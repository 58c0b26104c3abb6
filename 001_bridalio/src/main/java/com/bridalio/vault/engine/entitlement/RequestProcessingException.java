/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.bridalio.vault.engine.entitlement;

public class RequestProcessingException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RequestProcessingException(String message) {
        super(message);
    }
}
