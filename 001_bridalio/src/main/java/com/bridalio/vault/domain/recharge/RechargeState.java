/*
 * Holds the enabled or disabled state of a recharge. Each value carries a message id, so its label
 * can be shown translated.
 */
package com.bridalio.vault.domain.recharge;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum RechargeState implements LocalizedResource {

    ENABLED(L10n.messageId("Enabled")),

    DISABLED(L10n.messageId("Disabled"))
    ;

    private final String messageId;

    RechargeState(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

}
