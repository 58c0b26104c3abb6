/*
 * Two quota states, each carrying the gettext message id exposed through LocalizedResource;
 * QuotaDao queries leave out quotas in REMOVED.
 */
package com.bridalio.vault.quota;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum QuotaState implements LocalizedResource {

    ENABLED(L10n.messageId("Enabled")),
    REMOVED(L10n.messageId("Removed"));

    private final String messageId;

    QuotaState(final String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return this.messageId;
    }

}
