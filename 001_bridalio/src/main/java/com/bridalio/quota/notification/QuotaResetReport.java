/*
 * Rows whose discriminator is QUOTA_RESET load as this notification subtype.
 */
package com.bridalio.quota.notification;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("QUOTA_RESET")
public class QuotaResetReport extends QuotaNotification { }
