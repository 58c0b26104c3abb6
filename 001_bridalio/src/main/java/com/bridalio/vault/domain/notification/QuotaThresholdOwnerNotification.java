/*
 * Defines a second quota threshold notification kind, stored under QUOTA_THRESHOLD_OWNER. Its
 * factory, unlike QuotaThresholdNotification's, also takes a locale.
 */
package com.bridalio.vault.domain.notification;

import java.util.Locale;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("QUOTA_THRESHOLD_OWNER")
public class QuotaThresholdOwnerNotification extends Notification {

    /**
     * Returns a new, unsaved instance, which the caller still has to persist.
     */
    public static QuotaThresholdOwnerNotification of(EmailTemplate template, boolean enabled, Locale locale) {
        QuotaThresholdOwnerNotification quotaThresholdOwnerNotification = new QuotaThresholdOwnerNotification();
        quotaThresholdOwnerNotification.setTemplate(template);
        quotaThresholdOwnerNotification.setEnabled(enabled);
        quotaThresholdOwnerNotification.setLocale(locale);
        return quotaThresholdOwnerNotification;
    }

}
