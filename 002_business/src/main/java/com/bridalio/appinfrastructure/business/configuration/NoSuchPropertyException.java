/*
 * Unchecked exception with a message only; ConfigurationServiceImpl throws it for undefined
 * property keys.
 */
package com.bridalio.appinfrastructure.business.configuration;

public class NoSuchPropertyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NoSuchPropertyException(String message) {
        super(message);
    }
}
