/*
 * Static factory methods that turn plain arguments into SchedulingPeriod subclasses; the private
 * constructor blocks instantiation.
 */
package com.bridalio.appinfrastructure.scheduling.schedulingperiod;

import org.apache.commons.lang3.Validate;

public class SchedulingPeriodBuilder {
    
    private SchedulingPeriodBuilder() {}
    
    /**
     * Numeric arguments such as this one are passed through to the subclass factories without any
     * check here.
     */
    public static SchedulingPeriod dailyScheduling(int numberOfDaysPeriod) {
        return DaySchedulingPeriod.of(numberOfDaysPeriod);
    }
    
    /**
     * Validate.notNull throws NullPointerException with the given message when the argument is
     * null. The same applies to month in the three methods below.
     */
    public static SchedulingPeriod weeklyScheduling(DayOfWeek dayOfWeek) {
        Validate.notNull(dayOfWeek, "dayOfWeek must not be null");
        return WeeklySchedulingPeriod.of(dayOfWeek);
    }
    
    public static SchedulingPeriod monthlyScheduling(int dayOfMonth) {
        return MonthlySchedulingPeriod.of(dayOfMonth);
    }
    
    public static SchedulingPeriod quarterlyScheduling(int dayOfMonth, Month month) {
        Validate.notNull(month, "month must not be null");
        return QuarterlySchedulingPeriod.of(dayOfMonth, month);
    }
    
    public static SchedulingPeriod biannuallyScheduling(int dayOfMonth, Month month) {
        Validate.notNull(month, "month must not be null");
        return BiannualSchedulingPeriod.of(dayOfMonth, month);
    }
    
    public static SchedulingPeriod yearlyScheduling(int dayOfMonth, Month month) {
        Validate.notNull(month, "month must not be null");
        return YearlySchedulingPeriod.of(dayOfMonth, month);
    }
    
    /**
     * Gives the same result as EndOfMonthSchedulingPeriod.of(), which only calls this constructor.
     */
    public static SchedulingPeriod endOfMonthScheduling() {
        return new EndOfMonthSchedulingPeriod();
    }
}
