/*
 * Sends every queued email from EmailDao on a cron schedule taken from the
 * notification.send-emails.cron property, but only while SMTP is enabled in configuration. Each
 * email goes through EmailService, whose null result counts as success. The error texts it returns
 * are joined, and when any send fails a single incident is raised.
 */
package com.bridalio.vault.service.scheduling;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.domain.notification.Email;
import com.bridalio.vault.incident.IncidentService;
import com.bridalio.vault.incident.IncidentSource;
import com.bridalio.vault.notification.EmailDao;
import com.bridalio.vault.notification.EmailService;
import com.bridalio.vault.util.configuration.ConfigurationProperties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class SendEmailJob {

    private static final Logger LOGGER = LoggerFactory.getLogger(SendEmailJob.class);

    @Autowired
    private ConfigurationService configuration;

    @Autowired
    private EmailService emailService;

    @Autowired
    private IncidentService incidentService;

    @Autowired
    private EmailDao emailDao;

    @Scheduled(cron = "${notification.send-emails.cron}")
    public void sendEmails() {
        LOGGER.debug("Attempting to send emails.");
        if (!configuration.getProperty(ConfigurationProperties.MAIL_SERVER_SMTP_ENABLED)) {
            LOGGER.debug("SMTP disabled, not sending queued emails.");
            return;
        }

        int successEmails = 0;
        int emails = 0;
        // Error texts are appended one after another with no separator.
        String errorString = "";
        for (Email email : emailDao.allEmails()) {
            LOGGER.debug("Attempting to send email: [{}].", email.getId());
            String emailError = emailService.sendEmail(email);
            if (emailError == null) {
                successEmails++;
            } else {
                errorString += emailError;
            }
            emails++;
        }
        LOGGER.info("{} out of {} emails were sent.", successEmails, emails);
        
        // With 3 queued emails and one failure, the log reads "2 out of 3" and one incident is
        // raised; an empty queue logs "0 out of 0" and raises none. The error text is cut to its
        // first 5000 characters.
        if (emails != successEmails) {
            this.incidentService.error(IncidentSource.NOTIFICATION, "Error occurred while sending some emails.", StringUtils.substring(errorString, 0, 5000),
                this.incidentService.generateErrorMessageUid());
        }
    }
}
