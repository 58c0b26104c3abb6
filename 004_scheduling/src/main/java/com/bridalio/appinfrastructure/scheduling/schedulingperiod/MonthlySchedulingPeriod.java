/*
 * Persists a monthly recurrence day in DAY_OF_MONTH, a column it shares with the quarterly and
 * yearly periods, and reports the MONTH type. of() stores the day exactly as given, without
 * checking its range.
 */
package com.bridalio.appinfrastructure.scheduling.schedulingperiod;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * Every month on the given day.
 */
@Entity
public class MonthlySchedulingPeriod extends SchedulingPeriod {
    
    @Column(name = "DAY_OF_MONTH")
    private int dayOfMonth;
    
    protected MonthlySchedulingPeriod() {
    }
    
    public static MonthlySchedulingPeriod of(int dayOfMonth) {
        MonthlySchedulingPeriod period = new MonthlySchedulingPeriod();
        period.dayOfMonth = dayOfMonth;
        return period;
    }
    
    public int getDayOfMonth() {
        return dayOfMonth;
    }
    
    @Override
    public SchedulingPeriodType getType() {
        return SchedulingPeriodType.MONTH;
    }
}
