/*
 * Lists the lifecycle states a subject can be in. Each constant holds a gettext message ID for
 * localized display, returned through getMessageId.
 */
package com.bridalio.vault.subject;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum SubjectState implements LocalizedResource {
    ENABLED(L10n.messageId("Enabled")),
    DISABLED(L10n.messageId("Disabled")),
    REMOVED(L10n.messageId("Removed"));

    private final String messageId;

    SubjectState(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }
}
