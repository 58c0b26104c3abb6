/*
 * Lists the two recipient choices. Each is tied to a message id through L10n.messageId, so its
 * label can be shown translated.
 */
package com.bridalio.vault.domain.notification;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum Recipient implements LocalizedResource {

    OWNER(L10n.messageId("Owner")),

    ADMIN(L10n.messageId("Administrator email"))
    ;

    private final String messageId;

    Recipient(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

}
