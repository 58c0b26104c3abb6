/*
 * Turns the application's payment scheduling periods into Quartz schedule builders, and computes
 * the next fire time for a period. getSchedule chooses the builder by the concrete period
 * subclass: a calendar interval for day counts, cron schedules for weekly, monthly, quarterly,
 * biannual, yearly and end-of-month periods. Every schedule fires at midnight, where a time of day
 * applies, and ignores misfires. The private helpers map the domain Month and DayOfWeek enums to
 * the numbers Quartz cron expects.
 */
package com.bridalio.vault.service.scheduling;

import com.bridalio.vault.domain.DayOfWeek;
import com.bridalio.vault.domain.Month;
import com.bridalio.vault.domain.schedulingperiod.PaymentBiannualSchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentDaySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentEndOfMonthSchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentMonthlySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentQuarterlySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentSchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentWeeklySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentYearlySchedulingPeriod;

import java.util.Date;

import org.joda.time.DateTime;
import org.quartz.CalendarIntervalScheduleBuilder;
import org.quartz.CronScheduleBuilder;
import org.quartz.ScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

public class TriggerUtil {

    /**
     * Every builder uses the ignore-misfire policy, so occurrences missed while the scheduler was
     * down fire once it can run them instead of being skipped. A type not listed here throws
     * IllegalArgumentException.
     */
    public static ScheduleBuilder<? extends Trigger> getSchedule(PaymentSchedulingPeriod schedulingPeriod) {
        if (schedulingPeriod instanceof PaymentDaySchedulingPeriod) {
            // Counts calendar days from the trigger start time, not from a fixed weekday or date.
            return CalendarIntervalScheduleBuilder.calendarIntervalSchedule()
                                                  .withIntervalInDays(((PaymentDaySchedulingPeriod) schedulingPeriod)
                                                          .getNumberOfDays()).withMisfireHandlingInstructionIgnoreMisfires();
        } else if (schedulingPeriod instanceof PaymentWeeklySchedulingPeriod) {
            // Fires at 00:00 on the given weekday, with the day number converted to Quartz's
            // Sunday-first numbering.
            return CronScheduleBuilder
                    .weeklyOnDayAndHourAndMinute(getDayOfWeekIndex(((PaymentWeeklySchedulingPeriod) schedulingPeriod).getDayOfWeek()), 0, 0)
                    .withMisfireHandlingInstructionIgnoreMisfires();
        } else if (schedulingPeriod instanceof PaymentMonthlySchedulingPeriod) {
            return CronScheduleBuilder
                    .monthlyOnDayAndHourAndMinute(((PaymentMonthlySchedulingPeriod) schedulingPeriod).getDayOfMonth(), 0, 0)
                    .withMisfireHandlingInstructionIgnoreMisfires();
        } else if (schedulingPeriod instanceof PaymentQuarterlySchedulingPeriod) {
            // The month field "start/3" repeats every three months from the earliest month of the
            // quarter cycle. NOVEMBER (11) gives (11-1)%3+1 = 2, so "0 0 0 d 2/3 ? *" fires in
            // February, May, August and November.
            return CronScheduleBuilder.cronSchedule(String.format("0 0 0 %d %d/3 ? *",
                                                                  ((PaymentQuarterlySchedulingPeriod) schedulingPeriod).getDayOfMonth(),
                                                                  (getMonthIndex(((PaymentQuarterlySchedulingPeriod) schedulingPeriod)
                                                                          .getMonth()) - 1) % 3 + 1)).withMisfireHandlingInstructionIgnoreMisfires();
        } else if (schedulingPeriod instanceof PaymentBiannualSchedulingPeriod) {
            // Same idea over six months: NOVEMBER gives (11-1)%6+1 = 5, so the month field "5/6"
            // fires in May and November.
            return CronScheduleBuilder.cronSchedule(String.format("0 0 0 %d %d/6 ? *",
                                                                  ((PaymentBiannualSchedulingPeriod) schedulingPeriod).getDayOfMonth(),
                                                                  (getMonthIndex(((PaymentBiannualSchedulingPeriod) schedulingPeriod)
                                                                          .getMonth()) - 1) % 6 + 1)).withMisfireHandlingInstructionIgnoreMisfires();
        } else if (schedulingPeriod instanceof PaymentYearlySchedulingPeriod) {
            return CronScheduleBuilder.cronSchedule(String.format("0 0 0 %d %d ? *",
                                                                  ((PaymentYearlySchedulingPeriod) schedulingPeriod).getDayOfMonth(),
                                                                  getMonthIndex(((PaymentYearlySchedulingPeriod) schedulingPeriod).getMonth())))
                                      .withMisfireHandlingInstructionIgnoreMisfires();
        } else if (schedulingPeriod instanceof PaymentEndOfMonthSchedulingPeriod) {
            // "L" in the day-of-month field means the last day of each month, so February ends on
            // the 28th or 29th.
            return CronScheduleBuilder.cronSchedule("0 0 0 L * ? *").withMisfireHandlingInstructionIgnoreMisfires();
        }
        throw new IllegalArgumentException("Unknown period type: " + schedulingPeriod.toString());
    }

    /**
     * Builds a throwaway trigger with the period's schedule starting at startTime and asks for its
     * first fire time after the current moment. If startTime is in the future, that first fire
     * falls no earlier than startTime.
     */
    public static DateTime getNextFireTime(PaymentSchedulingPeriod schedulingPeriod, DateTime startTime) {
        TriggerBuilder<? extends Trigger> triggerBuilder = TriggerBuilder.newTrigger().withSchedule(getSchedule(schedulingPeriod))
                                                                         .startAt(startTime.toDate());
        return new DateTime(triggerBuilder.build().getFireTimeAfter(new Date()).getTime());
    }

    private static int getMonthIndex(Month month) {
        switch (month) {
            case JANUARY:
                return 1;
            case FEBRUARY:
                return 2;
            case MARCH:
                return 3;
            case APRIL:
                return 4;
            case MAY:
                return 5;
            case JUNE:
                return 6;
            case JULY:
                return 7;
            case AUGUST:
                return 8;
            case SEPTEMBER:
                return 9;
            case OCTOBER:
                return 10;
            case NOVEMBER:
                return 11;
            case DECEMBER:
                return 12;
            default:
                throw new IllegalArgumentException("Unknown Month: " + month);
        }
    }

    /**
     * Quartz numbers weekdays from Sunday = 1 to Saturday = 7, so Monday maps to 2 and Sunday to
     * 1.
     */
    private static int getDayOfWeekIndex(DayOfWeek dayOfWeek) {
        switch (dayOfWeek) {
            case MONDAY:
                return 2;
            case TUESDAY:
                return 3;
            case WEDNESDAY:
                return 4;
            case THURSDAY:
                return 5;
            case FRIDAY:
                return 6;
            case SATURDAY:
                return 7;
            case SUNDAY:
                return 1;
            default:
                throw new IllegalArgumentException("Unknown DayOfWeek: " + dayOfWeek);
        }
    }
}
