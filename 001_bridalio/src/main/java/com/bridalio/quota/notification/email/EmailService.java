package com.bridalio.quota.notification.email;

import com.bridalio.appinfrastructure.db.Scroll;

/**
 * Service used for sending stored emails
 */
public interface EmailService {

    boolean sendEmail(QuotaEmail quotaEmail);
    Scroll<QuotaEmail> allEmails();
}
