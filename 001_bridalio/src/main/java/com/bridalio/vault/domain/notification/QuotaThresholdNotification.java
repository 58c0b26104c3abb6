/*
 * Defines the quota threshold notification, marked QUOTA_THRESHOLD in the discriminator column.
 */
package com.bridalio.vault.domain.notification;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("QUOTA_THRESHOLD")
public class QuotaThresholdNotification extends Notification {

    /**
     * Unlike the sibling factories, this one takes no locale and leaves the inherited locale as
     * construction left it.
     */
    public static QuotaThresholdNotification of(EmailTemplate template, boolean enabled) {
        QuotaThresholdNotification quotaThresholdNotification = new QuotaThresholdNotification();
        quotaThresholdNotification.setTemplate(template);
        quotaThresholdNotification.setEnabled(enabled);
        return quotaThresholdNotification;
    }

}
