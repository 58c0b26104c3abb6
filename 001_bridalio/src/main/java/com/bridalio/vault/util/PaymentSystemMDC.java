/*
 * Stores and reads payment-session values in the SLF4J MDC, keyed by enum constant names.
 */
package com.bridalio.vault.util;

import org.slf4j.MDC;

public class PaymentSystemMDC {

    public enum Key {
        SPM_CLIENT_ADDRESS,
        SPM_CONNECTION_TYPE,
        SPM_USER_SESSION_ID,
        SPM_DEVICE_ID,
        SPM_TICKET_NUMBER
    }

    public static void put(Key mdc_id, Object value) {
        // A null value is stored as "?" so the key is still present in the log context.
        MDC.put(mdc_id.name(), value == null ? "?" : value.toString());
    }

    public static String get(Key mdc_id) {
        return MDC.get(mdc_id.name());
    }
}
