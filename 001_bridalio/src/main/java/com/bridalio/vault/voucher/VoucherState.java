/*
 * Voucher lifecycle states, each with a translatable message id. getPreviousState recovers the
 * state a removed voucher had before removal: redeemed wins over expired, so (true, true) gives
 * REDEEMED, (false, true) gives EXPIRED, and (false, false) gives NEW.
 */
package com.bridalio.vault.voucher;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum VoucherState implements LocalizedResource {

    NEW(L10n.messageId("New")),
    REDEEMED(L10n.messageId("Redeemed")),
    EXPIRED(L10n.messageId("Expired")),
    REMOVED(L10n.messageId("Removed"));

    private final String messageId;

    VoucherState(String messageId) {
        this.messageId = messageId;
    }

    /**
     * The state a voucher had before it was removed; other states are their own previous state.
     */
    public VoucherState getPreviousState(boolean redeemed, boolean expired) {
        if (this != REMOVED) {
            return this;
        }
        if (redeemed) {
            return REDEEMED;
        }
        return expired ? EXPIRED : NEW;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }
}
