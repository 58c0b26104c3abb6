/*
 * Persists a weekly recurrence day in DAY_OF_WEEK and reports the WEEK type. The constructor is
 * protected for JPA, so instances come from of().
 */
package com.bridalio.appinfrastructure.scheduling.schedulingperiod;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Every week on the given day.
 */
@Entity
public class WeeklySchedulingPeriod extends SchedulingPeriod {
    
    /**
     * The enum is stored by constant name, so renaming a DayOfWeek constant would stop it matching
     * rows already saved.
     */
    @Column(name = "DAY_OF_WEEK")
    @Enumerated(EnumType.STRING)
    private DayOfWeek dayOfWeek;
    
    protected WeeklySchedulingPeriod() {
    }
    
    public static WeeklySchedulingPeriod of(DayOfWeek dayOfWeek) {
        WeeklySchedulingPeriod period = new WeeklySchedulingPeriod();
        period.dayOfWeek = dayOfWeek;
        return period;
    }
    
    public DayOfWeek getDayOfWeek() {
        return dayOfWeek;
    }
    
    @Override
    public SchedulingPeriodType getType() {
        return SchedulingPeriodType.WEEK;
    }
}
