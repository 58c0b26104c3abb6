/*
 * Contract for scheduling, rescheduling and cancelling tasks. Each task is addressed by its task
 * class together with a task id string. Timing comes from a SchedulingPeriod plus an optional
 * start date.
 */
package com.bridalio.appinfrastructure.scheduling;

import com.bridalio.appinfrastructure.scheduling.schedulingperiod.SchedulingPeriod;

import java.time.LocalDateTime;
import java.util.Map;

public interface SchedulingService {
    
    void scheduleTask(Class<? extends ScheduledTask> taskClass,
                      String taskId,
                      Map<String, Object> taskParameters,
                      SchedulingPeriod schedulingPeriod,
                      LocalDateTime startDate);
    
    /**
     * Same as the five-argument form but without a start date.
     */
    void scheduleTask(Class<? extends ScheduledTask> taskClass,
                      String taskId,
                      Map<String, Object> taskParameters,
                      SchedulingPeriod schedulingPeriod);
    
    /**
     * Rescheduling takes no parameter map, only new timing for the task found by class and id.
     */
    void rescheduleTask(Class<? extends ScheduledTask> taskClass,
                        String taskId,
                        SchedulingPeriod schedulingPeriod,
                        LocalDateTime startDate);
    
    void rescheduleTask(Class<? extends ScheduledTask> taskClass,
                        String taskId,
                        SchedulingPeriod schedulingPeriod);
    
    /**
     * Cancellation is keyed by the same class and id pair used when scheduling.
     */
    void cancelTask(Class<? extends ScheduledTask> taskClass,
                    String taskId);
    
}
