/*
 * Builds Quartz trigger builders whose schedules fire at midnight UTC, chosen by the concrete type
 * of a scheduling period. createTriggerBuilder uses a calendar-interval schedule for day periods
 * and a cron expression for every other supported period, all in the UTC time zone with Quartz's
 * ignore-misfires policy. Two helpers turn the application's DayOfWeek and Month enums into cron
 * numbers by way of the java.time enums with the same constant names. The returned builder has a
 * schedule and start time but no identity or job yet.
 */
package com.bridalio.appinfrastructure.scheduling.util;

import com.bridalio.appinfrastructure.scheduling.schedulingperiod.BiannualSchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.DayOfWeek;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.DaySchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.EndOfMonthSchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.Month;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.MonthlySchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.QuarterlySchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.SchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.WeeklySchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.YearlySchedulingPeriod;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

import org.quartz.CalendarIntervalScheduleBuilder;
import org.quartz.CronScheduleBuilder;
import org.quartz.ScheduleBuilder;
import org.quartz.TriggerBuilder;

/**
 * This class is used to created quartz trigger builders according to defined scheduling period.
 */
public class TriggerUtil {

    /**
     * Checks the period against each subtype in turn and throws for any other type; a null period
     * matches no branch and fails with a NullPointerException when the message is built.
     */
    public static TriggerBuilder<?> createTriggerBuilder(
        SchedulingPeriod schedulingPeriod,
        LocalDateTime startDate) {
        // The given date-time is read as UTC wall-clock time, not as the system's local time.
        ZonedDateTime utcStartDate = ZonedDateTime.of(startDate, ZoneOffset.UTC);
        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        ScheduleBuilder<?> scheduleBuilder;
        if (schedulingPeriod instanceof DaySchedulingPeriod) {
            int interval = ((DaySchedulingPeriod) schedulingPeriod).getNumberOfDays();
            scheduleBuilder = CalendarIntervalScheduleBuilder.calendarIntervalSchedule()
                .withIntervalInDays(interval)
                .inTimeZone(utcTimeZone)
                .withMisfireHandlingInstructionIgnoreMisfires();
            // Day periods start at midnight of the start date plus the interval; for example,
            // 15:30 on some day with an interval of 3 gives a first fire at 00:00 three days
            // later.
            utcStartDate = startDate.toLocalDate().atStartOfDay(ZoneOffset.UTC).plusDays(interval);
        } else if (schedulingPeriod instanceof WeeklySchedulingPeriod) {
            // Quartz cron fields are seconds, minutes, hours, day of month, month and day of week,
            // so each expression below fires at 00:00:00.
            int dayOfWeekIndex = getDayOfWeekIndex(((WeeklySchedulingPeriod) schedulingPeriod).getDayOfWeek());
            scheduleBuilder = CronScheduleBuilder
                .cronSchedule(String.format("0 0 0 ? * %d", dayOfWeekIndex))
                .inTimeZone(utcTimeZone)
                .withMisfireHandlingInstructionIgnoreMisfires();
        } else if (schedulingPeriod instanceof MonthlySchedulingPeriod) {
            int dayOfMonth = ((MonthlySchedulingPeriod) schedulingPeriod).getDayOfMonth();
            scheduleBuilder = CronScheduleBuilder
                .cronSchedule(String.format("0 0 0 %d * ?", dayOfMonth))
                .inTimeZone(utcTimeZone)
                .withMisfireHandlingInstructionIgnoreMisfires();
        } else if (schedulingPeriod instanceof QuarterlySchedulingPeriod) {
            int dayOfMonth = ((QuarterlySchedulingPeriod) schedulingPeriod).getDayOfMonth();
            // Any month in the same quarterly cycle maps to the same first month; for example,
            // November (11) gives ((11-1)%3)+1 = 2, so "2/3" fires in February, May, August and
            // November.
            int monthIndex = getMonthIndex(((QuarterlySchedulingPeriod) schedulingPeriod).getMonth());
            scheduleBuilder = CronScheduleBuilder
                .cronSchedule(String.format("0 0 0 %d %d/3 ? *", dayOfMonth, ((monthIndex - 1) % 3) + 1))
                .inTimeZone(utcTimeZone)
                .withMisfireHandlingInstructionIgnoreMisfires();
        } else if (schedulingPeriod instanceof BiannualSchedulingPeriod) {
            int dayOfMonth = ((BiannualSchedulingPeriod) schedulingPeriod).getDayOfMonth();
            // For example, September (9) gives ((9-1)%6)+1 = 3, so "3/6" fires in March and
            // September.
            int monthIndex = getMonthIndex(((BiannualSchedulingPeriod) schedulingPeriod).getMonth());
            scheduleBuilder = CronScheduleBuilder
                .cronSchedule(String.format("0 0 0 %d %d/6 ? *", dayOfMonth, ((monthIndex - 1) % 6) + 1))
                .inTimeZone(utcTimeZone)
                .withMisfireHandlingInstructionIgnoreMisfires();
        } else if (schedulingPeriod instanceof YearlySchedulingPeriod) {
            int dayOfMonth = ((YearlySchedulingPeriod) schedulingPeriod).getDayOfMonth();
            int monthIndex = getMonthIndex(((YearlySchedulingPeriod) schedulingPeriod).getMonth());
            scheduleBuilder = CronScheduleBuilder
                .cronSchedule(String.format("0 0 0 %d %d ? *", dayOfMonth, monthIndex))
                .inTimeZone(utcTimeZone)
                .withMisfireHandlingInstructionIgnoreMisfires();
        } else if (schedulingPeriod instanceof EndOfMonthSchedulingPeriod) {
            // "L" in the day-of-month field fires on the last day of each month, whatever its
            // length.
            scheduleBuilder = CronScheduleBuilder
                .cronSchedule("0 0 0 L * ? *")
                .inTimeZone(utcTimeZone)
                .withMisfireHandlingInstructionIgnoreMisfires();
        } else {
            throw new IllegalArgumentException("Unknown period type: " + schedulingPeriod.toString());
        }
        // For cron schedules the first fire is the first matching time at or after this start.
        return TriggerBuilder.newTrigger()
            .withSchedule(scheduleBuilder)
            .startAt(Date.from(utcStartDate.toInstant()));
    }

    /**
     * Converts java.time numbering (Monday=1 … Sunday=7) to Quartz numbering (Sunday=1 …
     * Saturday=7); for example, Sunday gives (7%7)+1 = 1 and Monday gives 2. valueOf throws
     * IllegalArgumentException if a constant name has no java.time match.
     */
    private static int getDayOfWeekIndex(DayOfWeek dayOfWeek) {
        return (java.time.DayOfWeek.valueOf(dayOfWeek.name()).getValue() % 7) + 1;
    }

    /**
     * Returns 1 for January through 12 for December, matching the cron month field.
     */
    private static int getMonthIndex(Month month) {
        return java.time.Month.valueOf(month.name()).getValue();
    }

}
