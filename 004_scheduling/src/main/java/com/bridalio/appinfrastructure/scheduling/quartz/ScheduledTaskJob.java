/*
 * Quartz job that hands each scheduler firing to a Spring-managed ScheduledTask bean. On each run
 * it reads the Spring ApplicationContext from the scheduler context and a task identifier from the
 * merged job data map. It then picks the first ScheduledTask bean whose getTaskIdentifier matches
 * and calls its execute with that same merged map. The context must be stored under
 * APPLICATION_CONTEXT_KEY and the identifier under SCHEDULED_TASK_IDENTIFIER before the job fires;
 * if either is missing, the job throws JobExecutionException. Exceptions thrown by the task itself
 * are logged and swallowed, so Quartz sees the run as finished.
 */
package com.bridalio.appinfrastructure.scheduling.quartz;

import com.bridalio.appinfrastructure.scheduling.ScheduledTask;
import com.bridalio.appinfrastructure.utilities.Preconditions;

import java.util.Optional;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class ScheduledTaskJob implements Job {
    
    private static Logger logger = LoggerFactory.getLogger(ScheduledTaskJob.class);
    
    public static final String APPLICATION_CONTEXT_KEY = "application-context-key";
    
    public static final String SCHEDULED_TASK_IDENTIFIER = "scheduled-task.identifier";
    
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        ApplicationContext applicationContext = getRequiredApplicationContext(context);
        ScheduledTask task = getRequiredScheduledTask(getScheduledTaskIdentifier(context), applicationContext);
        
        executeScheduledTask(context, task);
    }
    
    
    private ApplicationContext getRequiredApplicationContext(JobExecutionContext context) throws JobExecutionException {
        ApplicationContext applicationContext = getApplicationContext(context);
        
        Preconditions.check(applicationContext != null,
                () -> new JobExecutionException("No application context found under key [" + APPLICATION_CONTEXT_KEY + "]"));
        
        return applicationContext;
    }
    
    
    private ApplicationContext getApplicationContext(JobExecutionContext context) {
        try {
            // A SchedulerException becomes IllegalArgumentException rather than
            // JobExecutionException. An absent entry returns null, which
            // getRequiredApplicationContext rejects.
            return (ApplicationContext)context.getScheduler().getContext().get(APPLICATION_CONTEXT_KEY);
        } catch (SchedulerException e) {
            throw new IllegalArgumentException(
                    "ApplicationContext not present in scheduler context under [" + APPLICATION_CONTEXT_KEY + "]");
        }
    }
    
    
    private String getScheduledTaskIdentifier(JobExecutionContext context) throws JobExecutionException {
        // The merged map combines job detail and trigger data, with trigger values winning. Any
        // non-null value is turned into a string with toString, so non-string identifiers are
        // accepted.
        return Optional.ofNullable(context.getMergedJobDataMap().get(SCHEDULED_TASK_IDENTIFIER))
                .orElseThrow(() -> new JobExecutionException(
                        "No scheduled task identifier found under key [" + SCHEDULED_TASK_IDENTIFIER + "]"))
                .toString();
    }
    
    
    private ScheduledTask getRequiredScheduledTask(String scheduledTaskIdentifier, ApplicationContext applicationContext)
            throws JobExecutionException {
        
        return findScheduledTask(scheduledTaskIdentifier, applicationContext)
                .orElseThrow(() -> new JobExecutionException(
                        "No scheduled task with identifier [" + scheduledTaskIdentifier + "] found in application context"));
    }
    
    
    private Optional<ScheduledTask> findScheduledTask(String scheduledTaskIdentifier, ApplicationContext applicationContext) {
        // Every ScheduledTask bean is scanned on each run. If several share an identifier,
        // findFirst returns whichever comes first in the bean map's iteration order.
        return applicationContext.getBeansOfType(ScheduledTask.class).values().stream()
                .filter(t -> scheduledTaskIdentifier.equals(t.getTaskIdentifier()))
                .findFirst();
    }
    
    
    private void executeScheduledTask(JobExecutionContext context, ScheduledTask task) {
        logger.debug("Executing scheduled task [" + task.getTaskIdentifier() + "]");
        // Only Exception is caught, so Errors still propagate to Quartz.
        try {
            // The whole merged map is passed as task parameters, including the identifier entry.
            task.execute(context.getMergedJobDataMap());
            logger.debug("Execution of scheduled task [" + task.getTaskIdentifier() + "] completed");
        } catch (Exception e) {
            logger.error("Execution of scheduled task [" + task.getTaskIdentifier() + "] failed", e);
        }
    }
    
    
}
