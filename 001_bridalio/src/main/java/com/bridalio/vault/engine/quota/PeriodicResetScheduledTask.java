/*
 * Scheduled job that zeroes every consumption counter of one quota and then schedules a reset
 * notification for it. execute() reads the quota guid from the job data and resets each counter
 * through QuotaEngineDao. It writes one periodic-reset audit event per counter, all within the
 * single transaction opened by @Transactional.
 */
package com.bridalio.vault.engine.quota;

import com.bridalio.appinfrastructure.scheduling.ScheduledTask;
import com.bridalio.quota.notification.NotificationService;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class PeriodicResetScheduledTask implements ScheduledTask {

    private static final Logger LOGGER = LoggerFactory.getLogger(PeriodicResetScheduledTask.class);

    /**
     * Key under which the job data map must carry the quota guid as a String; a missing entry
     * yields null.
     */
    public static final String QUOTA_GUID = "QUOTA_GUID";

    @Autowired
    private QuotaEngineService quotaEngineService;

    @Autowired
    private NotificationService notificationService;
    
    @Autowired
    private QuotaEngineDao quotaEngineDao;

    @Transactional
    @Override
    public void execute(Map<String, Object> jobDataMap) {
        String quotaGuid = (String) jobDataMap.get(QUOTA_GUID);

        resetQuotaCounters(quotaGuid);
        // Runs after the counters are reset, and also when the quota has no counters at all.
        notificationService.scheduleQuotaResetNotification(quotaGuid);
    }

    private void resetQuotaCounters(String quotaGuid) {
        LOGGER.debug("Attempting to reset counters for quotaGuid [{}]", quotaGuid);

        List<QuotaConsumptionCounter> counters = quotaEngineDao.findQuotaCounters(quotaGuid);
        counters.forEach((counter) -> {
            counter.reset();
            quotaEngineDao.update(counter);
            // One audit event per counter, keyed by the counter guid rather than the quota guid.
            QuotaPeriodicResetAuditEvent event = QuotaPeriodicResetAuditEvent.of(counter.getGuid());
            quotaEngineDao.save(event);

            LOGGER.debug("Reset counter [{}] for quota [{}]", counter.getGuid(), quotaGuid);
        });

        LOGGER.info("Finished counter reset for quotaGuid [{}]", quotaGuid);
    }
}
