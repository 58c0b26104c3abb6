/*
 * Base for quota business errors. It passes the key's message id and the format arguments up to
 * the application infrastructure's BusinessException and keeps the ErrorMessageKey, so handlers
 * can read which error occurred.
 */
package com.bridalio.quota.shared.exception;

public abstract class BusinessException extends com.bridalio.appinfrastructure.business.BusinessException {

    private static final long serialVersionUID = 1L;

    private final ErrorMessageKey key;

    public BusinessException(ErrorMessageKey key, Object... args) {
        // With no explicit message, the message id text also serves as the message.
        super(key.getMessageId(), key.getMessageId(), args);
        this.key = key;
    }

    public BusinessException(String message, ErrorMessageKey key, Object... args) {
        super(message, key.getMessageId(), args);
        this.key = key;
    }

    public BusinessException(Throwable e, String message, ErrorMessageKey key, Object... args) {
        super(e, message, key.getMessageId(), args);
        this.key = key;
    }

    public ErrorMessageKey getKey() {
        return key;
    }

}
