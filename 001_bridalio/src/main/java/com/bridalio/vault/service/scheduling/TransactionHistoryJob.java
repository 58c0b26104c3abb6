/*
 * Quartz job that, each time it fires, asks the notification service to schedule the transaction
 * history notification.
 */
package com.bridalio.vault.service.scheduling;

import com.bridalio.vault.notification.NotificationService;
import com.bridalio.vault.web.util.Metadata;

import org.quartz.JobExecutionContext;
import org.springframework.context.ApplicationContext;

public class TransactionHistoryJob extends ApplicationContextAwareInvokerJob{

	@Override
	protected void invoke(ApplicationContext applicationContext, JobExecutionContext context, Metadata metadata) {
		// The service is looked up from the application context on every run; the job context and
		// metadata go unused.
		NotificationService notificationService = applicationContext.getBean(NotificationService.class);
        notificationService.scheduleTransactionHistoryNotification();
	}

}
