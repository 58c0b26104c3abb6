/*
 * Maps three displayable rounding choices onto RoundingMode values, with fromMode as the reverse
 * lookup.
 */
package com.bridalio.vault.domain.cashdesk;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

import java.math.RoundingMode;

public enum RoundingType implements LocalizedResource {
    FLOOR(L10n.messageId("Floor"), RoundingMode.FLOOR),
    ARITHMETIC(L10n.messageId("Arithmetic"), RoundingMode.HALF_UP),
    CEILING(L10n.messageId("Ceiling"), RoundingMode.CEILING);

    private RoundingMode mode;
    private final String messageId;

    RoundingType(String messageId, RoundingMode mode) {
        this.messageId = messageId;
        this.mode = mode;
    }

    public RoundingMode getMode() {
        return mode;
    }

    /**
     * Linear search over the three constants; a mode without a matching constant, for example
     * HALF_EVEN, or null yields null rather than an exception.
     */
    public static RoundingType fromMode(RoundingMode mode) {
        for (RoundingType type : values()) {
            if (type.getMode().equals(mode)) {
                return type;
            }
        }

        return null;
    }

    @Override
    public String getMessageId() {
        return this.messageId;
    }
}
