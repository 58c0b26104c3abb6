/*
 * Unchecked exception that SharedExceptionHandler answers with HTTP 409 and its message.
 */
package com.bridalio.vault.api.v2;

public class BusinessException extends RuntimeException {

    public BusinessException() {

    }

    public BusinessException(String message) {
        super(message);
    }
}
