/*
 * Persists a yearly recurrence as a month and a day, in the DAY_OF_MONTH and MONTH columns it
 * shares with the other periods, and reports the YEAR type.
 */
package com.bridalio.appinfrastructure.scheduling.schedulingperiod;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Every year on the given day of the given month.
 */
@Entity
public class YearlySchedulingPeriod extends SchedulingPeriod {
    
    @Column(name = "DAY_OF_MONTH")
    private int dayOfMonth;
    
    @Column(name = "MONTH")
    @Enumerated(EnumType.STRING)
    private Month month;
    
    protected YearlySchedulingPeriod() {
    }
    
    /**
     * No check ties the day to the month, so a day beyond the month's length is stored exactly as
     * given.
     */
    public static YearlySchedulingPeriod of(int dayOfMonth, Month month) {
        YearlySchedulingPeriod period = new YearlySchedulingPeriod();
        period.dayOfMonth = dayOfMonth;
        period.month = month;
        return period;
    }
    
    public int getDayOfMonth() {
        return dayOfMonth;
    }
    
    public Month getMonth() {
        return month;
    }
    
    @Override
    public SchedulingPeriodType getType() {
        return SchedulingPeriodType.YEAR;
    }
}
