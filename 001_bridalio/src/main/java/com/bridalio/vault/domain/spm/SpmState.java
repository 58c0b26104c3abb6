/*
 * Operating modes of an SPM, each holding the gettext message id that LocalizedResource callers
 * translate into a display label.
 */
package com.bridalio.vault.domain.spm;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum SpmState implements LocalizedResource {
    ONLINE(L10n.messageId("Online")),
    OFFLINE(L10n.messageId("Offline")),
    MAINTENANCE(L10n.messageId("Maintenance"))
    ;

    private final String messageId;

    private SpmState(final String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return this.messageId;
    }

}
