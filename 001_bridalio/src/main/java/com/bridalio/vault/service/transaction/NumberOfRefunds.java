/*
 * Three localizable labels for a refund count (none, one or many), each holding the message ID
 * that getMessageId exposes for translation lookup.
 */
package com.bridalio.vault.service.transaction;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum NumberOfRefunds implements LocalizedResource {
    NONE(L10n.messageId("None")),
    ONE(L10n.messageId("One")),
    MANY(L10n.messageId("Many")),
    ;

    private final String messageId;

    private NumberOfRefunds(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }
}
