/*
 * Subtype of SOSFacadeException, so handlers catching the parent also catch it; it adds no state
 * beyond message and cause.
 */
package com.bridalio.vault.service.sos;

public class SOSFacadeExecutionException extends SOSFacadeException {

    private static final long serialVersionUID = 1L;

    public SOSFacadeExecutionException(String message) {
        super(message);
    }

    public SOSFacadeExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
