/*
 * Persists a recurrence every N days as a SCHEDULING_PERIOD row that reports the DAY type. The
 * no-argument constructor is protected for JPA, so instances come from of(), which stores the
 * count without any range check.
 */
package com.bridalio.appinfrastructure.scheduling.schedulingperiod;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * Every given number of days.
 */
@Entity
public class DaySchedulingPeriod extends SchedulingPeriod {
    
    @Column(name = "NUMBER_OF_DAYS")
    private int numberOfDays;
    
    protected DaySchedulingPeriod() {
    }
    
    public static DaySchedulingPeriod of(int numberOfDays) {
        DaySchedulingPeriod period = new DaySchedulingPeriod();
        period.numberOfDays = numberOfDays;
        return period;
    }
    
    public int getNumberOfDays() {
        return numberOfDays;
    }
    
    @Override
    public SchedulingPeriodType getType() {
        return SchedulingPeriodType.DAY;
    }
}
