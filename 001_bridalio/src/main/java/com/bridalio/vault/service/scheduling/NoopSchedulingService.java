/*
 * SchedulingService in which every method does nothing. With it, no triggers are created, replaced
 * or deleted, and no debt write-off or recharge retry is scheduled. Jobs that chain follow-up runs
 * through scheduleDebtWriteOff or scheduleRecharge therefore stop after one execution.
 */
package com.bridalio.vault.service.scheduling;

import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.notification.PeriodicReport;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;

public class NoopSchedulingService implements SchedulingService {

    @Override
    public void createTrigger(PeriodicRecharge recharge) {

    }

    @Override
    public void replaceTrigger(PeriodicRecharge recharge, String previousTriggerName) {

    }

    @Override
    public void deleteTrigger(PeriodicRecharge recharge) {

    }

    @Override
    public void replaceReportNotificationTrigger(PeriodicReport accountStatementNotification) {

    }

    @Override
    public void scheduleDebtWriteOff(Customer customer, int writeOffAttempt) {
        // Do nothing here
    }

    @Override
    public void scheduleRecharge(PeriodicRecharge recharge, int durationInSeconds) {
        // Do nothing here
    }
}
