/*
 * Names the three ways a transaction may handle an amount beyond the account balance: deny it,
 * allow it only when enough credit exists, or allow it and register a debt. Each constant carries
 * a localizable description.
 */
package com.bridalio.vault.domain;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum TransactionOverdrawStrategy implements LocalizedResource {

    DENY_OVERDRAW(L10n.messageId("Deny overdrawing")),
    ALLOW_OVERDRAW_FOR_SUFFICIENT_BALANCE(L10n.messageId("Allow if there is enough credit on account")),
    REGISTER_DEBT(L10n.messageId("Allow and register debt if necessary"));

    private final String messageId;

    TransactionOverdrawStrategy(final String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }
}
