/*
 * Unchecked exception carrying a message and, optionally, the cause behind it.
 */
package com.bridalio.fpb.protobuf;

public class BrokenConventionException extends RuntimeException {
    public BrokenConventionException(String message) {
        super(message);
    }

    public BrokenConventionException(String message, Throwable cause) {
        super(message, cause);
    }
}
