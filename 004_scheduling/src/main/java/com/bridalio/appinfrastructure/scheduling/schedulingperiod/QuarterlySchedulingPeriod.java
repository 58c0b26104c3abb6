/*
 * Persists a quarterly recurrence as a starting month plus a day, reusing the DAY_OF_MONTH and
 * MONTH columns of the shared table, and reports the QUARTER type.
 */
package com.bridalio.appinfrastructure.scheduling.schedulingperiod;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Every three months from the given month, on the given day.
 */
@Entity
public class QuarterlySchedulingPeriod extends SchedulingPeriod {
    
    @Column(name = "DAY_OF_MONTH")
    private int dayOfMonth;
    
    /**
     * The enum is stored by constant name, so renaming a Month constant would stop it matching
     * rows already saved.
     */
    @Column(name = "MONTH")
    @Enumerated(EnumType.STRING)
    private Month month;
    
    protected QuarterlySchedulingPeriod() {
    }
    
    /**
     * Both values are stored as given, with no check that the day exists in the month.
     */
    public static QuarterlySchedulingPeriod of(int dayOfMonth, Month month) {
        QuarterlySchedulingPeriod period = new QuarterlySchedulingPeriod();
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
        return SchedulingPeriodType.QUARTER;
    }
}
