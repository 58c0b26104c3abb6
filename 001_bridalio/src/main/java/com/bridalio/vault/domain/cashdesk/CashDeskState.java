/*
 * Lifecycle states of a cash desk, each carrying a message id that LocalizedResource consumers use
 * to show the state in the user's language.
 */
package com.bridalio.vault.domain.cashdesk;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum CashDeskState implements LocalizedResource {

    OPEN(L10n.messageId("Opened")), CLOSED(L10n.messageId("Closed")),
    DISABLED(L10n.messageId("Disabled")), REMOVED(L10n.messageId("Removed"));

    private final String messageId;

    CashDeskState(final String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return this.messageId;
    }
}
