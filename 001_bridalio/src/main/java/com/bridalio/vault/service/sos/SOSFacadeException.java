/*
 * Unchecked exception carrying a message and optionally a cause, so callers need not declare or
 * catch it.
 */
package com.bridalio.vault.service.sos;

public class SOSFacadeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SOSFacadeException(String message) {
        super(message);
    }

    public SOSFacadeException(String message, Throwable cause) {
        super(message, cause);
    }
}
