/*
 * Unchecked exception that holds only a message and adds no fields.
 */
package com.bridalio.vault.api;

public class TransactionNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TransactionNotFoundException(String message) {
        super(message);
    }
}
