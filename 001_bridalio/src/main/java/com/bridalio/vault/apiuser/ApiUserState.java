/*
 * States of an API user, stored by name, each with a message id for display. The service accepts
 * ENABLED or DISABLED as input, while remove() sets REMOVED.
 */
package com.bridalio.vault.apiuser;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum ApiUserState implements LocalizedResource {

    ENABLED(L10n.messageId("Enabled")),
    DISABLED(L10n.messageId("Disabled")),
    REMOVED(L10n.messageId("Removed"));

    private final String messageId;

    ApiUserState(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }
}
