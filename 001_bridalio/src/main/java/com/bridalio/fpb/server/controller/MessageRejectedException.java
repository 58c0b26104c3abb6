package com.bridalio.fpb.server.controller;

import com.bridalio.fpb.control.RejectReason;
import com.bridalio.gettext.L10n;

public class MessageRejectedException extends Throwable {
    private final RejectReason reason;
    private final RejectDetail detail;

    public enum RejectDetail {
        UNKNOWN, // reject detail is unknown, ie. we're not going to disclose details to client
        INTERNAL_ERROR, // should not happen normally
        MSG_MUST_BE_SIGNED, // access to message not allowed unless it's signed
        PROTOCOL_NOT_ENABLED, // the protocol for requested message is not enabled
        CONTROLLER_THREW_EXCEPTION, // controller method threw exception, including any checked exceptions thrown by the method
        DIG_SIG_VERIFY_FAILED, // client specified digital certificate alias and signature but we could not verify the signature
        SSL_NOT_ENABLED // access to SSL-only resource under non-SSL channel
    }

    public MessageRejectedException(RejectReason reason) {
        this.reason = reason;
        this.detail = RejectDetail.UNKNOWN;
    }

    public MessageRejectedException(RejectReason rejectReason, RejectDetail detail, Throwable cause) {
        super(cause);
        this.reason = rejectReason;
        this.detail = detail;
    }

    public MessageRejectedException(RejectReason rejectReason, RejectDetail detail) {
        this.reason = rejectReason;
        this.detail = detail;
    }

    public RejectReason getReason() {
        return this.reason;
    }

    public RejectDetail getDetail() {
        return this.detail;
    }

    /**
     * 
     * @deprecated rather send RejectDetail
     */
    @Override
    @Deprecated
    public String getLocalizedMessage() {
        switch (getDetail()) {
            case UNKNOWN:
                return L10n.tr("Unknown reason");
            case INTERNAL_ERROR:
                return L10n.tr("Internal error");
            case MSG_MUST_BE_SIGNED:
                return L10n.tr("Message must be digitally signed");
            case PROTOCOL_NOT_ENABLED:
                return L10n.tr("Protocol not enabled");
            case CONTROLLER_THREW_EXCEPTION:
                return L10n.tr("Processing failed");
            case DIG_SIG_VERIFY_FAILED:
                return L10n.tr("Digital signature verification failed");
            case SSL_NOT_ENABLED:
                return L10n.tr("SSL not enabled");
            default:
                throw new IllegalArgumentException("Internal error. Are all enum constants covered?");
        }
    }
}
