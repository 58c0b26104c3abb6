package com.bridalio.messaging;

/**
 * Failure of a messaging operation, e.g. the error text a server returned for a request.
 */
public class MessagingException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
