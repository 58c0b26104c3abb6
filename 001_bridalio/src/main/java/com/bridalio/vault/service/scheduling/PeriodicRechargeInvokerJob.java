/*
 * Quartz job that runs one periodic recharge. It finds the recharge by PERIODIC_RECHARGE_ID in the
 * job data map when that key is present, otherwise by the job key's name. It then runs the
 * recharge by name, and on a TransientDataAccessException it schedules a retry through
 * SchedulingService.scheduleRecharge instead of failing the job.
 */
package com.bridalio.vault.service.scheduling;

import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.service.recharge.RechargeService;
import com.bridalio.vault.web.util.Metadata;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.TransientDataAccessException;

public class PeriodicRechargeInvokerJob extends ApplicationContextAwareInvokerJob {

    private final static Logger LOGGER = LoggerFactory.getLogger(PeriodicRechargeInvokerJob.class);

    @Override
    protected void invoke(ApplicationContext applicationContext, JobExecutionContext context, Metadata metadata) {
        RechargeService rechargeService = applicationContext.getBean(RechargeService.class);
        final PeriodicRecharge periodicRecharge;
        JobDetail jobDetail = context.getJobDetail();
        // The id in the job data takes precedence, and the job name is used only when the id is
        // absent.
        if (jobDetail.getJobDataMap().containsKey("PERIODIC_RECHARGE_ID")) {
            periodicRecharge = rechargeService.getRecharge(jobDetail.getJobDataMap().getLong("PERIODIC_RECHARGE_ID"));
        } else {
            periodicRecharge = rechargeService.getRechargeByName(jobDetail.getKey().getName());
        }
        try {
            // executeRecharge takes the recharge's name even when it was looked up by id.
            rechargeService.executeRecharge(periodicRecharge.getName(), metadata);
        } catch (TransientDataAccessException e) {
            // Every transient failure schedules another retry 30 seconds later. Exceptions of any
            // other type are not caught here.
            int nextAttemptTime = 30;
            LOGGER.warn("Periodic recharge {} finished due to db deadlock. Attempting retry in {} seconds", periodicRecharge.getName(), nextAttemptTime);
            SchedulingService schedulingService = applicationContext.getBean(SchedulingService.class);
            schedulingService.scheduleRecharge(periodicRecharge, nextAttemptTime);
        }
    }
}
