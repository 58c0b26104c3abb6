/*
 * Kinds of cash desk; GENERAL desks can be opened without a merchant check, and each value carries
 * a localizable message id.
 */
package com.bridalio.vault.domain.cashdesk;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum CashDeskType implements LocalizedResource {
    MERCHANT(L10n.messageId("Merchant")), GENERAL(L10n.messageId("General"));
    private final String messageId;

    CashDeskType(final String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return this.messageId;
    }
}
