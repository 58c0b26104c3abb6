/*
 * Unchecked, message-only exception declared by CustomerInfoService.getCustomerInfo.
 */
package com.bridalio.vault.api;

public class MerchantNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MerchantNotFoundException(String message) {
        super(message);
    }
}
