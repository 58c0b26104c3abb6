/*
 * Distinguishes personal from shared subjects. Each constant holds a gettext message ID for
 * localized display, returned through getMessageId.
 */
package com.bridalio.vault.subject;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum SubjectType implements LocalizedResource {

    PERSONAL(L10n.messageId("Personal")),
    SHARED(L10n.messageId("Shared"));

    private final String messageId;

    SubjectType(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }
}
