/*
 * Unchecked, message-only exception declared by CustomerInfoService.getCustomerInfo.
 */
package com.bridalio.vault.api;

public class CustomerNotFoundException extends  RuntimeException{
    private static final long serialVersionUID = 1L;

    public CustomerNotFoundException(String message) {
        super(message);
    }
}
