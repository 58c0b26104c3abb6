/*
 * Lists the calendar months as localizable resources, each carrying the message id built from its
 * English name by L10n.messageId. The id is returned through LocalizedResource.getMessageId.
 */
package com.bridalio.vault.domain;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum Month implements LocalizedResource {

    JANUARY(L10n.messageId("January")),
    FEBRUARY(L10n.messageId("February")),
    MARCH(L10n.messageId("March")),
    APRIL(L10n.messageId("April")),
    MAY(L10n.messageId("May")),
    JUNE(L10n.messageId("June")),
    JULY(L10n.messageId("July")),
    AUGUST(L10n.messageId("August")),
    SEPTEMBER(L10n.messageId("September")),
    OCTOBER(L10n.messageId("October")),
    NOVEMBER(L10n.messageId("November")),
    DECEMBER(L10n.messageId("December"));

    private final String messageId;

    Month(final String messageId) {
        this.messageId = messageId;
    }

    /**
     * Returns a new unmodifiable list in calendar order, January first; any attempt to change it
     * throws UnsupportedOperationException.
     */
    public static List<Month> getMonths() {
        return Collections.unmodifiableList(Arrays.asList(JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER,
                NOVEMBER, DECEMBER));
    }

    @Override
    public String getMessageId() {
        return messageId;
    }
}
