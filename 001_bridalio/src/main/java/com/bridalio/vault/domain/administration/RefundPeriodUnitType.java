/*
 * Enumerates the calendar units a payment refund period can be counted in; each constant holds a
 * localization message key, which getMessageId returns for LocalizedResource.
 */
package com.bridalio.vault.domain.administration;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

/**
 * Type of simple calendar-based formats, used for payment refund period.
 */
public enum RefundPeriodUnitType implements LocalizedResource {

    DAYS(L10n.messageId("days")), WEEKS(L10n.messageId("weeks")), MONTHS(L10n.messageId("months")), YEARS(
            L10n.messageId("years"));

    private final String messageId;

    private RefundPeriodUnitType(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }
}
