package com.bridalio.vault.service.paymentsystem;

import com.bridalio.vault.exception.BusinessException;
import com.bridalio.vault.exception.ErrorMessageKey;

/**
 * Failure reported by or while talking to the external payment system provider.
 * Built from a message, the message is also its (translatable) message id.
 */
public class ExternalPaymentProviderException extends BusinessException {

    private static final long serialVersionUID = 1L;

    private final String messageId;

    public ExternalPaymentProviderException(final String message) {
        super("%s", ErrorMessageKey.EXTERNAL_PAYMENT_SYSTEM_EXCEPTION, message);
        this.messageId = message;
    }

    public ExternalPaymentProviderException(final Throwable cause) {
        super(cause, "%s", ErrorMessageKey.EXTERNAL_PAYMENT_SYSTEM_EXCEPTION, cause.getMessage());
        this.messageId = ErrorMessageKey.EXTERNAL_PAYMENT_SYSTEM_EXCEPTION.getMessageId();
    }

    @Override
    public String getMessageId() {
        return messageId;
    }
}
