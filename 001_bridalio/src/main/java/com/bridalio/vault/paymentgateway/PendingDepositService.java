/*
 * Runs two scheduled jobs over open deposits, each timed by a cron expression from application
 * properties. One job finds pending deposits older than a fixed delay and asks OpenDepositService
 * to update their payment again. The other finds deposits older than a configured number of days
 * and expires them. Each deposit is handled in its own try/catch, so a failure is logged and the
 * loop moves on.
 */
package com.bridalio.vault.paymentgateway;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.util.configuration.ConfigurationProperties;
import com.bridalio.vault.web.util.Metadata;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
class PendingDepositService {

    private static Logger LOGGER = LoggerFactory.getLogger(PendingDepositService.class);

    private OpenDepositService openDepositService;
    private ConfigurationService configuration;

    /**
     * Read once when the bean is created; a change needs a restart, unlike the expiration
     * interval.
     */
    @Value("${pendingDeposits.retry.delayMinutes}")
    private int retryDelayMinutes;

    @Autowired
    PendingDepositService(OpenDepositService openDepositService, ConfigurationService configuration) {
        this.openDepositService = openDepositService;
        this.configuration = configuration;
    }

    @Scheduled(cron = "${pendingDeposits.retry.cron}")
    public void retryPendingDeposits() {
        LOGGER.debug("Starting pending deposit retry job");
        // The cutoff is now minus the delay. With 15 minutes, a run at 10:00 UTC retries only
        // deposits created before 09:45 UTC.
        final List<OpenDeposit> pendingDeposits = this.openDepositService.getPendingDepositsCreatedBefore(DateUtil.nowUtc().minusMinutes(retryDelayMinutes));
        for (OpenDeposit pendingDeposit : pendingDeposits)
            safeRetryPendingDeposit(pendingDeposit, Metadata.ypsSchedulerMetadata());
        // The count is the number selected, including any whose retry failed.
        LOGGER.debug("Retried {} pending deposits", pendingDeposits.size());
    }

    @Scheduled(cron = "${openDeposits.expiration.cron}")
    public void expireOldOpenDeposits() {
        LOGGER.debug("Starting open deposit expiration job");
        // Read from ConfigurationService on every run, so a changed value applies from the next
        // run.
        int openDepositExpirationDays = (int)configuration.getProperty(ConfigurationProperties.OPEN_DEPOSIT_EXPIRATION_INTERVAL_DAYS);
        final List<OpenDeposit> deposits = this.openDepositService.getDepositsCreatedBefore(DateUtil.nowUtc().minusDays(openDepositExpirationDays));
        for (OpenDeposit deposit : deposits)
            safeExpireDeposit(deposit);
        LOGGER.debug("Expired {} deposits", deposits.size());
    }

    private void safeRetryPendingDeposit(OpenDeposit deposit, Metadata metadata) {
        try {
            openDepositService.updatePaymentForDeposit(deposit.getDepositId(), metadata);
        } catch (Exception ex) {
            LOGGER.warn("Could not retry pending deposit [depositId:" + deposit.getDepositId() + "]");
            LOGGER.debug("Could not retry pending deposit [depositId:" + deposit.getDepositId() + "]", ex);
        }
    }

    private void safeExpireDeposit(OpenDeposit deposit) {
        try {
            openDepositService.expireOpenDeposit(deposit.getDepositId());
        } catch (Exception ex) {
            LOGGER.warn("Could not expire deposit [depositId:" + deposit.getDepositId() + "]");
            LOGGER.debug("Could not expire deposit [depositId:" + deposit.getDepositId() + "]", ex);
        }
    }
}
