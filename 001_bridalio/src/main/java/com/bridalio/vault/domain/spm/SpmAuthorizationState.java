/*
 * Two authorization states, each holding the gettext message id that LocalizedResource callers
 * translate into a display label.
 */
package com.bridalio.vault.domain.spm;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum SpmAuthorizationState implements LocalizedResource {
    AUTHORIZED(L10n.messageId("Authorized")),
    NOT_AUTHORIZED(L10n.messageId("Not authorized"))
    ;

    private final String messageId;

    private SpmAuthorizationState(final String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return this.messageId;
    }

}
