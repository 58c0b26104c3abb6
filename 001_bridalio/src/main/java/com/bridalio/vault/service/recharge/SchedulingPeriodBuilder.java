/*
 * Static factory that maps scheduling parameters to the matching PaymentSchedulingPeriod subtype
 * by forwarding them to that subtype's of method. The weekly, quarterly, biannual and yearly
 * methods first pass their enum argument to Validate.notNull with a message naming it. The int
 * arguments (day counts and days of month) are forwarded unchecked, so any range check happens in
 * the subtype factories.
 */
package com.bridalio.vault.service.recharge;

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
import com.bridalio.vault.util.Validate;

/**
 * Factory for creation of {@link PaymentSchedulingPeriod} entity
 */
public class SchedulingPeriodBuilder {

    /**
     * The private constructor keeps the class from being instantiated, so callers use only the
     * static methods.
     */
    private SchedulingPeriodBuilder() {
    }

    /**
     * numberOfDaysPeriod is passed through as given; zero or negative values are not filtered
     * here.
     */
    public static PaymentSchedulingPeriod dailyScheduling(int numberOfDaysPeriod) {
        return PaymentDaySchedulingPeriod.of(numberOfDaysPeriod);
    }

    public static PaymentSchedulingPeriod weeklyScheduling(DayOfWeek dayOfWeek) {
        Validate.notNull(dayOfWeek, "dayOfWeek must not be null");
        return PaymentWeeklySchedulingPeriod.of(dayOfWeek);
    }

    public static PaymentSchedulingPeriod monthlyScheduling(int dayOfMonth) {
        return PaymentMonthlySchedulingPeriod.of(dayOfMonth);
    }

    /**
     * The quarterly, biannual and yearly variants share one shape: dayOfMonth goes through as is,
     * and month must be non-null.
     */
    public static PaymentSchedulingPeriod quarterlyScheduling(int dayOfMonth, Month month) {
        Validate.notNull(month, "month must not be null");
        return PaymentQuarterlySchedulingPeriod.of(dayOfMonth, month);
    }

    public static PaymentSchedulingPeriod biannuallyScheduling(int dayOfMonth, Month month) {
        Validate.notNull(month, "month must not be null");
        return PaymentBiannualSchedulingPeriod.of(dayOfMonth, month);
    }

    public static PaymentSchedulingPeriod yearlyScheduling(int dayOfMonth, Month month) {
        Validate.notNull(month, "month must not be null");
        return PaymentYearlySchedulingPeriod.of(dayOfMonth, month);
    }

    /**
     * This method takes no parameters because the period is fixed to the month's last day by its
     * type alone.
     */
    public static PaymentSchedulingPeriod endOfMonthScheduling() {
        return PaymentEndOfMonthSchedulingPeriod.of();

    }
}
