/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.bridalio.appinfrastructure.business.configuration;

public class NoSuchEnumValueException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NoSuchEnumValueException(String message) {
        super(message);
    }
}
