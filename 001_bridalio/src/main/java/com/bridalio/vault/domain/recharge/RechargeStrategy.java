/*
 * Names the two ways a recharge can be configured, by an amount or to an amount. Each carries a
 * translatable message id for its label.
 */
package com.bridalio.vault.domain.recharge;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum RechargeStrategy implements LocalizedResource {

    RECHARGE_BY_AMOUNT(L10n.messageId("Recharge by amount")),

    RECHARGE_TO_AMOUNT(L10n.messageId("Recharge to amount"))
    ;

    private final String messageId;

    RechargeStrategy(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

}
