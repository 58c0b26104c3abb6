/*
 * Lists comparison operators whose message ids are their symbols, exposed through
 * LocalizedResource.
 */
package com.bridalio.vault.domain;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum Operator implements LocalizedResource {

    GREATER_THAN(L10n.messageId(">")),
    EQUALS(L10n.messageId("=")),
    LESS_THAN(L10n.messageId("<"));

    private final String messageId;

    Operator(final String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }
}
