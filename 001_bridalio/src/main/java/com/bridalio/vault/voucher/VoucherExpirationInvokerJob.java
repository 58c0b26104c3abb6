/*
 * A scheduled Quartz job that fetches the VoucherService bean from the Spring context and has it
 * expire overdue vouchers.
 */
package com.bridalio.vault.voucher;

import com.bridalio.vault.service.scheduling.ApplicationContextAwareInvokerJob;
import com.bridalio.vault.web.util.Metadata;

import org.quartz.JobExecutionContext;
import org.springframework.context.ApplicationContext;

public class VoucherExpirationInvokerJob extends ApplicationContextAwareInvokerJob {

	@Override
	protected void invoke(ApplicationContext applicationContext, JobExecutionContext context, Metadata metadata) {
		applicationContext.getBean(VoucherService.class).expireVouchers();
	}

}
