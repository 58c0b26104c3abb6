package com.bridalio.quota.notification;

public interface NotificationService {

    /**
     * Schedule a quota reset notification.
     * @param quotaGuid quota guid
     */
    void scheduleQuotaResetNotification(String quotaGuid);

}
