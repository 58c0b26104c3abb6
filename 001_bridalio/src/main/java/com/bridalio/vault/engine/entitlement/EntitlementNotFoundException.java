/*
 * Reports a missing entitlement as an illegal-input error, always tagged with the
 * ENTITLEMENT_NOT_FOUND key and passing message arguments to the superclass.
 */
package com.bridalio.vault.engine.entitlement;

import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;

public class EntitlementNotFoundException extends IllegalInputException {

    private static final long serialVersionUID = 1L;

    public EntitlementNotFoundException(String message, Object... args) {
        super(message, ErrorMessageKey.ENTITLEMENT_NOT_FOUND, args);
    }
}
