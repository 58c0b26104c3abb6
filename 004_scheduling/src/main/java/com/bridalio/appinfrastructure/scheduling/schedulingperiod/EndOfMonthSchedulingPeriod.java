/*
 * JPA entity for a scheduling period that declares no fields of its own and reports type
 * END_OF_MONTH.
 */
package com.bridalio.appinfrastructure.scheduling.schedulingperiod;

import javax.persistence.Entity;

@Entity
public class EndOfMonthSchedulingPeriod extends SchedulingPeriod {
    
    public static EndOfMonthSchedulingPeriod of() {
        return new EndOfMonthSchedulingPeriod();
    }
    
    @Override
    public SchedulingPeriodType getType() {
        return SchedulingPeriodType.END_OF_MONTH;
    }
}
