/*
 * Checked exception carrying only a message, used when offline income validation fails.
 */
package com.bridalio.spm.services;

public class OfflineIncomeValidationException extends Exception {

    public OfflineIncomeValidationException(String message) {
        super(message);
    }
}
