/*
 * Days of the week as localized resources, each carrying a message id. A helper lists all seven
 * days in order, starting from the locale's first day of the week.
 */
package com.bridalio.appinfrastructure.scheduling.schedulingperiod;

import com.google.common.collect.ImmutableMap;
import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The enumeration of the days of the week of common Western calendar.
 */
public enum DayOfWeek implements LocalizedResource {
    
    MONDAY(L10n.messageId("Monday")),
    TUESDAY(L10n.messageId("Tuesday")),
    WEDNESDAY(L10n.messageId("Wednesday")),
    THURSDAY(L10n.messageId("Thursday")),
    FRIDAY(L10n.messageId("Friday")),
    SATURDAY(L10n.messageId("Saturday")),
    SUNDAY(L10n.messageId("Sunday"));
    
    private final String messageId;
    
    DayOfWeek(String messageId) {
        this.messageId = messageId;
    }
    
    /**
     * Translates java.util.Calendar day constants, where SUNDAY is 1 and SATURDAY is 7, into this
     * enum.
     */
    private static final Map<Integer, DayOfWeek> JDK_MAPPING = ImmutableMap.<Integer, DayOfWeek>builder()
            .put(Calendar.MONDAY, MONDAY)
            .put(Calendar.TUESDAY, TUESDAY)
            .put(Calendar.WEDNESDAY, WEDNESDAY)
            .put(Calendar.THURSDAY, THURSDAY)
            .put(Calendar.FRIDAY, FRIDAY)
            .put(Calendar.SATURDAY, SATURDAY)
            .put(Calendar.SUNDAY, SUNDAY)
            .build();
    
    /**
     * Builds a new mutable list of exactly seven days on each call.
     */
    public static List<DayOfWeek> getWeekDays(Locale locale) {
        
        int firstDayOfWeek = Calendar.getInstance(locale).getFirstDayOfWeek() - 1; //JDK numbers the days from 1 (Sunday) to 7 (Saturday)
        
        List<DayOfWeek> days = new ArrayList<>(7);
        
        for (int i = 0; i < 7; ++i) {
            // Take a locale whose week starts on Monday: getFirstDayOfWeek is 2, so firstDayOfWeek
            // is 1. Then i=0 gives (0+1)%7+1=2, which is MONDAY, and i=6 gives (6+1)%7+1=1, which
            // is SUNDAY.
            days.add(JDK_MAPPING.get((i + firstDayOfWeek) % 7 + 1));
        }
        
        return days;
    }
    
    @Override
    public String getMessageId() {
        return messageId;
    }
    
}
