/*
 * Static, non-instantiable holder of the five period types returned by resetPeriods.
 */
package com.bridalio.vault.quota;

import com.bridalio.appinfrastructure.scheduling.schedulingperiod.SchedulingPeriodType;

public class SchedulingPeriodTypes {

    private SchedulingPeriodTypes() {}

    /**
     * Builds a new array on each call, so a caller changing it never affects another caller.
     */
    public static SchedulingPeriodType[] resetPeriods() {
        return new SchedulingPeriodType[] {SchedulingPeriodType.DAY, SchedulingPeriodType.WEEK,
                SchedulingPeriodType.MONTH, SchedulingPeriodType.YEAR, SchedulingPeriodType.END_OF_MONTH};
    }

}
