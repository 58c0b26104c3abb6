/*
 * Contract for scheduling periodic recharges, debt write-offs and report notifications, where
 * callers create, replace or delete triggers tied to each recharge.
 */
package com.bridalio.vault.service.scheduling;

import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.notification.PeriodicReport;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;

public interface SchedulingService {

    void createTrigger(PeriodicRecharge recharge);

    /**
     * previousName names the existing trigger being replaced, separate from the recharge passed.
     */
    void replaceTrigger(PeriodicRecharge recharge, String previousName);

    void deleteTrigger(PeriodicRecharge recharge);

    void scheduleDebtWriteOff(Customer customer, int writeOffAttempt);

    void replaceReportNotificationTrigger(PeriodicReport notification);

    void scheduleRecharge(PeriodicRecharge recharge, int durationInSeconds);
}
