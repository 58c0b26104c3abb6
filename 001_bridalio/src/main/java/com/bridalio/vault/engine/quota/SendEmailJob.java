/*
 * On a cron schedule taken from the notification.send-emails.cron property, tries to send each
 * email returned by EmailService.allEmails, but only while the SMTP-enabled property is true. A
 * false result from sendEmail counts as a failure and does not stop the loop, and the run ends by
 * logging successes against attempts.
 */
package com.bridalio.vault.engine.quota;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.quota.notification.email.EmailService;
import com.bridalio.quota.notification.email.QuotaEmail;
import com.bridalio.quota.util.configuration.ConfigurationProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.transaction.annotation.Transactional;

@Transactional
class SendEmailJob {

    private static final Logger LOGGER = LoggerFactory.getLogger(SendEmailJob.class);

    @Autowired
    private ConfigurationService configuration;

    @Autowired
    private EmailService emailService;

    @Scheduled(cron = "${notification.send-emails.cron}")
    public void sendEmails() {
        LOGGER.debug("Attempting to send emails.");
        // This is read on each run, so turning SMTP off makes a run return before any email is
        // fetched or sent.
        if (!configuration.getProperty(ConfigurationProperties.MAIL_SERVER_SMTP_ENABLED)) {
            LOGGER.debug("SMTP disabled, not sending queued emails.");
            return;
        }
        int successEmails = 0;
        int emails = 0;
        for (QuotaEmail email : emailService.allEmails()) {
            LOGGER.debug("Attempting to send email: [{}].", email.getId());
            if (emailService.sendEmail(email)) {
                successEmails++;
            }
            // This counts every attempt, so three emails with one failed send log "2 out of 3".
            emails++;
        }
        LOGGER.info("{} out of {} emails were sent.", successEmails, emails);
    }
}
