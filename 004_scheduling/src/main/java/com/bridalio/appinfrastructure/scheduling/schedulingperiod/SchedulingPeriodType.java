/*
 * Kinds of scheduling period, each carrying a localization message id, plus two fixed subsets of
 * them.
 */
package com.bridalio.appinfrastructure.scheduling.schedulingperiod;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum SchedulingPeriodType implements LocalizedResource {
    
    DAY(L10n.messageId("Daily")),
    WEEK(L10n.messageId("Weekly")),
    MONTH(L10n.messageId("Monthly")),
    QUARTER(L10n.messageId("Quarterly")),
    BIANNUAL(L10n.messageId("Biannually")),
    YEAR(L10n.messageId("Yearly")),
    END_OF_MONTH(L10n.messageId("At the end of month"));
    
    private final String messageId;
    
    SchedulingPeriodType(String messageId) {
        this.messageId = messageId;
    }
    
    /**
     * Leaves out QUARTER and BIANNUAL. A new array is built on each call, so callers may modify
     * it.
     */
    public static SchedulingPeriodType[] rechargePeriods() {
        return new SchedulingPeriodType[]{DAY, WEEK, MONTH, YEAR, END_OF_MONTH};
    }
    
    /**
     * Returns all seven constants in declaration order, again as a fresh array.
     */
    public static SchedulingPeriodType[] reportPeriods() {
        return new SchedulingPeriodType[]{DAY, WEEK, MONTH, QUARTER, BIANNUAL, YEAR, END_OF_MONTH};
    }
    
    @Override
    public String getMessageId() {
        return messageId;
    }
    
}
