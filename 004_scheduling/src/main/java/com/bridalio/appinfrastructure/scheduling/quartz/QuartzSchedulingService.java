/*
 * Adapts the SchedulingService contract onto a Quartz Scheduler. A task is resolved to a
 * ScheduledTask bean from the Spring application context. Its job key is that bean's task
 * identifier plus the caller's task id, so scheduling, rescheduling and cancelling all reach the
 * same Quartz job. Scheduling stores the caller's parameters and the bean's identifier in the job
 * data of a ScheduledTaskJob, and rescheduling adds a new trigger before removing the old ones.
 * setApplicationContext must run before any task method, since each one looks up beans, and Quartz
 * checked exceptions are rethrown as RuntimeSchedulerException.
 */
package com.bridalio.appinfrastructure.scheduling.quartz;

import com.bridalio.appinfrastructure.scheduling.RuntimeSchedulerException;
import com.bridalio.appinfrastructure.scheduling.ScheduledTask;
import com.bridalio.appinfrastructure.scheduling.SchedulingService;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.SchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.util.TriggerUtil;
import com.bridalio.appinfrastructure.utilities.Preconditions;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

class QuartzSchedulingService implements ApplicationContextAware, SchedulingService {
    
    /**
     * Set by Spring through setApplicationContext and null until then, so getScheduledTask would
     * fail with a NullPointerException if a task method ran earlier.
     */
    private ApplicationContext applicationContext;
    
    private Scheduler scheduler;
    
    public QuartzSchedulingService(Scheduler scheduler) {
        Preconditions.requireNotNull(scheduler);
        this.scheduler = scheduler;
    }
    
    
    @Override
    public void scheduleTask(Class<? extends ScheduledTask> taskClass, String taskId,
                             Map<String, Object> taskParameters, SchedulingPeriod schedulingPeriod, LocalDateTime startDate) {
        
        Preconditions.requireNotNull(taskClass);
        Preconditions.requireNotNull(taskId);
        Preconditions.requireNotNull(schedulingPeriod);
        Preconditions.requireNotNull(startDate);
        
        try {
            // Job and trigger are registered in one call; Quartz rejects a job whose key already
            // exists, and that SchedulerException surfaces as RuntimeSchedulerException.
            scheduler.scheduleJob(createJob(taskClass, taskId, taskParameters),
                    TriggerUtil.createTriggerBuilder(schedulingPeriod, startDate).build());
        } catch (SchedulerException e) {
            throw new RuntimeSchedulerException(e);
        }
    }
    
    @Override
    public void scheduleTask(Class<? extends ScheduledTask> taskClass, String taskId,
                             Map<String, Object> taskParameters, SchedulingPeriod schedulingPeriod) {
        
        // The start is the local time at the moment of this call.
        scheduleTask(taskClass, taskId, taskParameters, schedulingPeriod, LocalDateTime.now());
    }
    
    @Override
    public void rescheduleTask(Class<? extends ScheduledTask> taskClass, String taskId,
                               SchedulingPeriod schedulingPeriod, LocalDateTime startDate) {
        
        Preconditions.requireNotNull(taskClass);
        Preconditions.requireNotNull(taskId);
        Preconditions.requireNotNull(schedulingPeriod);
        Preconditions.requireNotNull(startDate);
        
        JobKey jobKey = getJobKey(taskClass, taskId);
        
        try {
            // The job detail is fetched only so the new trigger can be bound to that job via
            // forJob.
            JobDetail jobDetail = scheduler.getJobDetail(jobKey);
            
            // Keys of the existing triggers are captured before the new trigger is added, so the
            // unschedule call below removes only the old ones.
            List<TriggerKey> previousTriggerKeys = scheduler.getTriggersOfJob(jobKey).stream()
                    .map(trigger -> trigger.getKey())
                    .collect(Collectors.toList());
            
            Trigger newTrigger = TriggerUtil.createTriggerBuilder(schedulingPeriod, startDate)
                    .forJob(jobDetail)
                    .build();
            
            // The new trigger goes in before the old ones come out; removing first could leave
            // this job, built without storeDurably, with no triggers, and Quartz then deletes it.
            scheduler.scheduleJob(newTrigger);
            scheduler.unscheduleJobs(previousTriggerKeys);
            
        } catch (SchedulerException e) {
            throw new RuntimeSchedulerException(e);
        }
    }
    
    @Override
    public void rescheduleTask(Class<? extends ScheduledTask> taskClass, String taskId, SchedulingPeriod schedulingPeriod) {
        
        rescheduleTask(taskClass, taskId, schedulingPeriod, LocalDateTime.now());
    }
    
    @Override
    public void cancelTask(Class<? extends ScheduledTask> taskClass, String taskId) {
        
        Preconditions.requireNotNull(taskClass);
        Preconditions.requireNotNull(taskId);
        
        try {
            // Deleting the job in Quartz also removes all of its triggers.
            scheduler.deleteJob(getJobKey(taskClass, taskId));
        } catch (SchedulerException e) {
            throw new RuntimeSchedulerException(e);
        }
    }
    
    private JobDetail createJob(Class<? extends ScheduledTask> taskClass, String taskId, Map<String, Object> taskParameters) {
        
        ScheduledTask scheduledTask = getScheduledTask(taskClass);
        
        // A null parameter map becomes an empty one so the JobDataMap constructor always receives
        // a map.
        taskParameters = (taskParameters != null) ? taskParameters : Collections.emptyMap();
        
        String taskIdentity = getTaskIdentifier(scheduledTask, taskId);
        
        // Caller parameters are applied first and the task identifier second, so a caller
        // parameter under the SCHEDULED_TASK_IDENTIFIER key is overwritten.
        return JobBuilder.newJob(ScheduledTaskJob.class)
                .withIdentity(taskIdentity)
                .usingJobData(new JobDataMap(taskParameters))
                .usingJobData(ScheduledTaskJob.SCHEDULED_TASK_IDENTIFIER, scheduledTask.getTaskIdentifier())
                .build();
    }
    
    
    /**
     * Returns the first ScheduledTask bean whose class, or whose JDK-proxy target class, is
     * taskClass or a subtype of it; if several match, the context's bean order decides.
     */
    private ScheduledTask getScheduledTask(Class<? extends ScheduledTask> taskClass) {
        
        // Beans behind JDK dynamic proxies are matched by their target class
        Optional<ScheduledTask> scheduledTaskOption = applicationContext.getBeansOfType(ScheduledTask.class).values().stream()
                .filter(task ->
                        taskClass.isAssignableFrom(task.getClass()) ||
                                AopUtils.isJdkDynamicProxy(task) &&
                                        taskClass.isAssignableFrom(((Advised)task).getTargetSource().getTargetClass()))
                .findFirst();
        
        // An unknown task class fails with IllegalArgumentException rather than
        // RuntimeSchedulerException.
        return scheduledTaskOption.orElseThrow(
                () -> new IllegalArgumentException(
                        "No Spring bean registered for type [" + taskClass.toString() + "]"));
    }
    
    
    /**
     * For example, identifier "report" and task id "42" give "report#42", which serves as the
     * Quartz job name in the default group.
     */
    private String getTaskIdentifier(ScheduledTask task, String taskId) {
        return task.getTaskIdentifier() + "#" + taskId;
    }
    
    
    private JobKey getJobKey(Class<? extends ScheduledTask> taskClass, String taskId) {
        // The bean is looked up again on each call, so this key matches the one createJob built
        // only while the bean reports the same identifier.
        return JobKey.jobKey(getTaskIdentifier(getScheduledTask(taskClass), taskId));
    }
    
    
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
    
}
