/*
 * Unchecked, message-only exception declared by CustomerInfoService.getCustomerInfo.
 */
package com.bridalio.vault.api;

public class RequestProcessingException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RequestProcessingException(String message) {
        super(message);
    }
}
