/*
 * Base class for Quartz jobs. The final execute method reads the Spring ApplicationContext from
 * the scheduler context under APPLICATION_CONTEXT_KEY and passes it to the subclass's invoke,
 * together with the job context and scheduler metadata. Subclasses then look up beans from that
 * context.
 */
package com.bridalio.vault.service.scheduling;

import com.bridalio.vault.web.util.Metadata;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;
import org.springframework.context.ApplicationContext;

public abstract class ApplicationContextAwareInvokerJob implements Job
{

    /**
     * The context must be stored under this key before any job fires, or invoke receives null.
     */
    public static final String APPLICATION_CONTEXT_KEY = "application-context-key";

    @Override
    public final void execute(final JobExecutionContext context) throws JobExecutionException
    {
        try
        {
            invoke((ApplicationContext) context.getScheduler().getContext().get(APPLICATION_CONTEXT_KEY), context, Metadata.ypsSchedulerMetadata());
        }
        catch (final SchedulerException e)
        {
            // A checked SchedulerException from reading the scheduler context is rethrown wrapped
            // in RuntimeSchedulerException.
            throw new RuntimeSchedulerException(e);
        }
    }

    protected abstract void invoke(final ApplicationContext applicationContext, final JobExecutionContext context, final Metadata metadata);

}
