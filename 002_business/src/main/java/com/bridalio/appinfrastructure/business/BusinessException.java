/*
 * Unchecked business error whose message is the template formatted with the arguments; the message
 * id and those same arguments stay readable through the getters.
 */
package com.bridalio.appinfrastructure.business;

/**
 * Base class for business exceptions carrying a message id and its arguments.
 */

public abstract class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String messageId;
    private final Object[] args;

    public BusinessException(String message, String messageId, Object... args) {
        // The message is used as a String.format template, so its placeholders must match args.
        super(String.format(message, args));
        this.messageId = messageId;
        this.args = args;
    }

    public BusinessException(Throwable e, String message, String messageId, Object... args) {
        super(String.format(message, args), e);
        this.messageId = messageId;
        this.args = args;
    }

    public String getMessageId() {
        return messageId;
    }

    public Object[] getArgs() {
        return args;
    }

}
