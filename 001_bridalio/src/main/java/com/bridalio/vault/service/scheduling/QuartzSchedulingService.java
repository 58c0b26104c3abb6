/*
 * Keeps Quartz jobs and triggers in step with the application's domain objects: periodic
 * recharges, customer debt write-offs, periodic report notifications and one nightly
 * voucher-expiration job. Each kind lives in its own Quartz group, and job keys are built from the
 * recharge id, the customer guid or the notification type name, so later calls can find, replace
 * or delete what earlier calls stored. Public methods check their input, build a JobDetail and
 * Trigger through the private builders below, and hand them to the injected Scheduler. Every
 * SchedulerException is rethrown wrapped in RuntimeSchedulerException. The scheduler must be
 * injected before init runs.
 */
package com.bridalio.vault.service.scheduling;

import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.notification.NotificationType;
import com.bridalio.vault.domain.notification.PeriodicReport;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.voucher.VoucherExpirationInvokerJob;

import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QuartzSchedulingService implements SchedulingService {

    private static final Logger                     LOGGER                       = LoggerFactory.getLogger(QuartzSchedulingService.class);

    private static final String                     PERIODIC_RECHARGE_GROUP      = "PERIODIC_RECHARGE";

    /**
     * Job-data key under which the recharge id is stored on each periodic recharge job, so the job
     * can find its recharge when it fires.
     */
    public static final String                      PERIODIC_RECHARGE_ID         = "PERIODIC_RECHARGE_ID";

    private static final String                     VOUCHER_EXPIRATION_GROUP     = "VOUCHER_EXPIRATION";

    private static final String                     DEBT_WRITE_OFF_GROUP         = "DEBT_WRITE_OFF";

    private static final String                     NOTIFICATION_GROUP           = "NOTIFICATION";

    private Scheduler                               scheduler;

    @PostConstruct
    protected void init() {
        // The trigger and the job share the key name "VOUCHER_EXPIRATION" in their own group, so
        // this existence check also covers a job stored by an earlier start.
        TriggerKey voucherExpirationTriggerKey = TriggerKey.triggerKey("VOUCHER_EXPIRATION", VOUCHER_EXPIRATION_GROUP);
        try {
            // scheduleJob fails when the key is already stored, so the check lets startup succeed
            // again once the job exists.
            if (!scheduler.checkExists(voucherExpirationTriggerKey)) {
                scheduler.scheduleJob(createVoucherExpirationJob(),
                                      createVoucherExpirationTrigger(voucherExpirationTriggerKey));
            }
        } catch (SchedulerException e) {
            throw new RuntimeSchedulerException(e);
        }
    }

    /**
     * Adds a new job and repeating trigger for the recharge; a job with the same id-based key must
     * not already exist, or scheduleJob throws.
     */
    @Override
    public void createTrigger(final PeriodicRecharge recharge) {
        Validate.notNull(recharge, "recharge cannot be null");
        try {
            JobDetail jobDetail = createQuartzJob(recharge);
            scheduler.scheduleJob(jobDetail, createQuartzTrigger(jobDetail, recharge));
            LOGGER.debug("Created quartz job for recharge [id:{}, name:{}]", recharge.getId(), recharge.getName());
        } catch (SchedulerException e) {
            throw new RuntimeSchedulerException(e);
        }
    }

    @Override
    public void replaceTrigger(final PeriodicRecharge recharge, final String previousName) {
        Validate.notNull(recharge, "recharge cannot be null");
        try {
            // Looks first for the id-based key; if it is missing, the job is taken to be stored
            // under the recharge's previous name, which is deleted and rebuilt under the id-based
            // key.
            JobKey jobKey = JobKey.jobKey(getJobName(recharge), PERIODIC_RECHARGE_GROUP);
            if (!scheduler.checkExists(jobKey)) {
                jobKey = JobKey.jobKey(previousName, PERIODIC_RECHARGE_GROUP);
                scheduler.deleteJob(jobKey);
                JobDetail jobDetail = createQuartzJob(recharge);
                scheduler.scheduleJob(jobDetail, createQuartzTrigger(jobDetail, recharge));
            } else {
                JobDetail jobDetail = scheduler.getJobDetail(jobKey);
                List<? extends Trigger> triggers = scheduler.getTriggersOfJob(jobKey);
                // A job can carry both its repeating trigger and one-shot triggers added by
                // scheduleRecharge. The loop picks the first trigger that is not a SimpleTrigger
                // with repeat count 0; if every trigger is one-shot, the first one is replaced.
                Trigger oldTrigger = triggers.get(0);
                for (Trigger trigger : triggers) {
                    if (!(trigger instanceof SimpleTrigger) || ((SimpleTrigger) trigger).getRepeatCount() != 0) {
                        oldTrigger = trigger;
                        break;
                    }
                }
                // Rescheduling swaps in a trigger for the new period and start date and keeps the
                // job and its data.
                scheduler.rescheduleJob(oldTrigger.getKey(), createQuartzTrigger(jobDetail, recharge));
            }
            LOGGER.debug("Created quartz job for recharge [id:{}, name:{}]", recharge.getId(), recharge.getName());
        } catch (SchedulerException e) {
            throw new RuntimeSchedulerException(e);
        }
    }

    @Override
    public void deleteTrigger(final PeriodicRecharge recharge) {
        Validate.notNull(recharge, "recharge cannot be null");
        try {
            JobKey jobKey = JobKey.jobKey(getJobName(recharge), PERIODIC_RECHARGE_GROUP);
            // Falls back to a job stored under the recharge name when no id-based job exists.
            if (!scheduler.checkExists(jobKey)) {
                jobKey = JobKey.jobKey(recharge.getName(), PERIODIC_RECHARGE_GROUP);
            }
            scheduler.deleteJob(jobKey);
            LOGGER.debug("Deleted quartz job for recharge [id:{}, name:{}]", recharge.getId(), recharge.getName());
        } catch (SchedulerException e) {
            throw new RuntimeSchedulerException(e);
        }
    }

    @Override
    public void scheduleDebtWriteOff(Customer customer, int writeOffAttempt) {
        Validate.notNull(customer, "customer cannot be null");
        try {
            JobKey key = JobKey.jobKey(customer.getGuid(), DEBT_WRITE_OFF_GROUP);
            // If a write-off job is already pending for this customer, the call does nothing, so a
            // later writeOffAttempt value does not change the waiting trigger.
            if (!scheduler.checkExists(key)) {
                scheduler.scheduleJob(createQuartzJob(customer), createQuartzTrigger(customer, writeOffAttempt));
                LOGGER.debug("Created quartz job for debt settlement of customer guid:[{}]", customer.getGuid());
            }
        } catch (SchedulerException e) {
            throw new RuntimeSchedulerException(e);
        }
    }

    @Override
    public void replaceReportNotificationTrigger(PeriodicReport notification) {
        Validate.notNull(notification, "notification cannot be null");
        try {
            // Deleting the old job first matters because keys depend only on the type name:
            // scheduling without the delete would clash with the stored job. A disabled report is
            // left with no job.
            deleteNotificationJobIfExists(notification);
            scheduleNotificationJobIfEnabled(notification);
        } catch (SchedulerException e) {
            throw new RuntimeSchedulerException(e);
        }
    }

    /**
     * Adds a one-shot trigger to the recharge's existing job, firing durationInSeconds from now in
     * UTC; for example, 30 gives one extra run 30 seconds later. The job's regular trigger is not
     * changed.
     */
    @Override
    public void scheduleRecharge(PeriodicRecharge recharge, int durationInSeconds) {
        try {
            JobKey jobKey = JobKey.jobKey(getJobName(recharge), PERIODIC_RECHARGE_GROUP);
            if (!scheduler.checkExists(jobKey)) {
                jobKey = JobKey.jobKey(recharge.getName(), PERIODIC_RECHARGE_GROUP);
            }
            Date triggerStartTime = DateUtil.nowUtc().plusSeconds(durationInSeconds).toDate();
            scheduler.scheduleJob(TriggerBuilder.newTrigger().forJob(jobKey).startAt(triggerStartTime).build());
            LOGGER.debug("Scheduled recharge [name:{}] in {} seconds", recharge.getName(), durationInSeconds);
        } catch (SchedulerException e) {
            throw new RuntimeSchedulerException(e);
        }
    }

    private JobDetail createNotificationQuartzJob(PeriodicReport notification) {
        return getJobBuilder(notification).withIdentity(notification.getType().name(), NOTIFICATION_GROUP).build();
    }

    /**
     * ACCOUNT_STATEMENT reports run AccountStatementJob; any other notification type runs
     * TransactionHistoryJob.
     */
    private JobBuilder getJobBuilder(PeriodicReport notification) {
        if(notification.getType() == NotificationType.ACCOUNT_STATEMENT) {
            return JobBuilder.newJob(AccountStatementJob.class);
        } else {
            return JobBuilder.newJob(TransactionHistoryJob.class);
        }
    }

    private Trigger createNotificationQuartzTrigger(PeriodicReport notification) {
        // The first run falls on the start of tomorrow in local time, so a report never fires on
        // the day it is scheduled.
        return TriggerBuilder.newTrigger().withIdentity(notification.getType().name(), NOTIFICATION_GROUP)
                             .withSchedule(TriggerUtil.getSchedule(notification.getPeriod()))
                             .startAt(LocalDate.now().toDateTimeAtStartOfDay().plusDays(1).toDate()).build();
    }

    private JobDetail createQuartzJob(final PeriodicRecharge recharge) {
        return JobBuilder.newJob(PeriodicRechargeInvokerJob.class)
                         .withIdentity(getJobName(recharge), PERIODIC_RECHARGE_GROUP)
                         .usingJobData(PERIODIC_RECHARGE_ID, recharge.getId()).build();
    }

    /**
     * A recharge with id 42 gives the job name "PeriodicRecharge#42".
     */
    private String getJobName(PeriodicRecharge recharge) {
        return String.format("PeriodicRecharge#%d", recharge.getId());
    }

    private Trigger createQuartzTrigger(final JobDetail job, final PeriodicRecharge recharge) {
        // Starts at the later of the recharge start date and today's midnight. A start date in the
        // past therefore cannot put the first fire time before today; ObjectUtils.max ignores a
        // null start date and takes today.
        return TriggerBuilder.newTrigger().forJob(job).withSchedule(TriggerUtil.getSchedule(recharge.getPeriod()))
                             .startAt(ObjectUtils.max(recharge.getStartDate(), LocalDate.now().toDateTimeAtStartOfDay())
                             .toDate()).build();
    }
    /**
     * Back-off for write-off retries: attempt 0 waits 5 seconds, 1 waits one minute, 2 waits one
     * hour, 3 waits 12 hours. Attempt 4, any higher value and any negative value all wait one day.
     */
    private Date getNextAttemptDate(int writeOffAttempt) {
        switch (writeOffAttempt) {
            case 0:
                return DateTime.now().plusSeconds(5).toDate();
            case 1:
                return DateTime.now().plusMinutes(1).toDate();
            case 2:
                return DateTime.now().plusHours(1).toDate();
            case 3:
                return DateTime.now().plusHours(12).toDate();
            default:
                return DateTime.now().plusDays(1).toDate();
        }
    }

    private JobDetail createQuartzJob(Customer customer) {
        return JobBuilder.newJob(CustomerDebtWriteOffInvokerJob.class)
                .withIdentity(customer.getGuid(), DEBT_WRITE_OFF_GROUP)
                .build();
    }
    /**
     * Fires once only; the trigger has no schedule, and its key matches the job's key in the
     * write-off group.
     */
    private Trigger createQuartzTrigger(final Customer customer, int writeOffAttempt) {
        return TriggerBuilder.newTrigger().withIdentity(customer.getGuid(), DEBT_WRITE_OFF_GROUP)
                             .startAt(getNextAttemptDate(writeOffAttempt)).build();
    }

    private JobDetail createVoucherExpirationJob() {
        return JobBuilder.newJob(VoucherExpirationInvokerJob.class).withIdentity("VOUCHER_EXPIRATION", VOUCHER_EXPIRATION_GROUP).build();
    }

    private Trigger createVoucherExpirationTrigger(TriggerKey voucherExpirationTriggerKey) {
        // Quartz cron fields are seconds, minutes, hours, day of month, month, day of week, year,
        // so this fires every day at midnight.
        CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule("0 0 0 * * ? *");
        return TriggerBuilder.newTrigger().withIdentity(voucherExpirationTriggerKey).withSchedule(scheduleBuilder).startNow().build();
    }

    private void scheduleNotificationJobIfEnabled(PeriodicReport notification) throws SchedulerException {
        if(notification.isEnabled()) {
            scheduler.scheduleJob(createNotificationQuartzJob(notification), createNotificationQuartzTrigger(notification));
            LOGGER.debug("Created quartz job for notification [id:{}, name:{}]", notification.getId(), notification.getType());
        }
    }

    private void deleteNotificationJobIfExists(PeriodicReport notification) throws SchedulerException {
        JobKey key = JobKey.jobKey(notification.getType().name(), NOTIFICATION_GROUP);
        if(scheduler.checkExists(key)) {
            scheduler.deleteJob(key);
            LOGGER.debug("Deleted existing quartz job for notification [id:{}, name:{}]", notification.getId(), notification.getType());
        }
    }

    @Autowired
    public void setScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }
}
