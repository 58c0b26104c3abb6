/*
 * Checks that TriggerUtil.createTriggerBuilder turns each period type into a Quartz trigger whose
 * first three fire times fall at UTC midnight on the expected days, and that a period with no
 * recognised type is refused with IllegalArgumentException.
 */
package com.bridalio.appinfrastructure.scheduling.util;

import static org.junit.Assert.assertEquals;

import com.bridalio.appinfrastructure.scheduling.schedulingperiod.BiannualSchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.DayOfWeek;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.DaySchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.EndOfMonthSchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.Month;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.MonthlySchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.QuarterlySchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.SchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.SchedulingPeriodType;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.WeeklySchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.YearlySchedulingPeriod;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.quartz.TriggerUtils;
import org.quartz.spi.OperableTrigger;

public class TriggerUtilTest {

    /**
     * Midday on 10 January, so each period's first fire time comes after it: every third day gives
     * the 13th, 16th and 19th.
     */
    private static final LocalDateTime START = LocalDateTime.of(2024, 1, 10, 12, 30);

    @Test
    public void firesEachPeriodTypeAtUtcMidnightOfItsDays() {
        assertFireTimes(DaySchedulingPeriod.of(3), "2024-01-13", "2024-01-16", "2024-01-19");
        assertFireTimes(WeeklySchedulingPeriod.of(DayOfWeek.SUNDAY), "2024-01-14", "2024-01-21", "2024-01-28");
        assertFireTimes(MonthlySchedulingPeriod.of(15), "2024-01-15", "2024-02-15", "2024-03-15");
        // Quarterly from February on the 5th gives February, May and August.
        assertFireTimes(QuarterlySchedulingPeriod.of(5, Month.FEBRUARY), "2024-02-05", "2024-05-05", "2024-08-05");
        assertFireTimes(BiannualSchedulingPeriod.of(1, Month.MARCH), "2024-03-01", "2024-09-01", "2025-03-01");
        assertFireTimes(YearlySchedulingPeriod.of(1, Month.JUNE), "2024-06-01", "2025-06-01", "2026-06-01");
        // 2024 is a leap year, so February's last day is the 29th.
        assertFireTimes(EndOfMonthSchedulingPeriod.of(), "2024-01-31", "2024-02-29", "2024-03-31");
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsUnknownPeriod() {
        // An anonymous subclass with a null type matches no known period type.
        TriggerUtil.createTriggerBuilder(new SchedulingPeriod() {
            @Override
            public SchedulingPeriodType getType() {
                return null;
            }
        }, START);
    }

    private static void assertFireTimes(SchedulingPeriod period, String... days) {
        OperableTrigger trigger = (OperableTrigger) TriggerUtil.createTriggerBuilder(period, START).build();
        // A null calendar means no days are excluded; the count is taken from the expected days.
        List<Date> fireTimes = TriggerUtils.computeFireTimes(trigger, null, days.length);
        // Expected dates are built at UTC midnight; list equality also checks their order.
        assertEquals(Arrays.stream(days).map(day -> Date.from(LocalDate.parse(day).atStartOfDay(ZoneOffset.UTC).toInstant()))
                .collect(Collectors.toList()), fireTimes);
    }
}
