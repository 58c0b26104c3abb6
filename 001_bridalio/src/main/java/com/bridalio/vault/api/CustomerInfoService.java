/*
 * Looks up a customer's CustomerInfo for a merchant; all three declared exceptions are unchecked
 * RuntimeException subclasses.
 */
package com.bridalio.vault.api;

import com.bridalio.vault.web.util.Metadata;

public interface CustomerInfoService {
    CustomerInfo getCustomerInfo(String customerGuid, Long merchantId, Metadata metadata) throws MerchantNotFoundException, CustomerNotFoundException, RequestProcessingException;
}
