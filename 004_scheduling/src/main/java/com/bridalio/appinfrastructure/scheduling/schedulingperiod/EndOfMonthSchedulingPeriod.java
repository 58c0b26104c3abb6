package com.bridalio.appinfrastructure.scheduling.schedulingperiod;

public class EndOfMonthSchedulingPeriod extends SchedulingPeriod {
    
    public static EndOfMonthSchedulingPeriod of() {
        return new EndOfMonthSchedulingPeriod();
    }
    
    @Override
    public SchedulingPeriodType getType() {
        return SchedulingPeriodType.END_OF_MONTH;
    }
}
