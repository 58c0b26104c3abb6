/*
 * Sends stored QuotaEmail records one at a time and removes them from the store. sendEmail picks a
 * recipient address, builds a new mail sender from configuration, sends a UTF-8 HTML message and
 * deletes the record. If no address can be found, the record is deleted and a warning incident is
 * raised instead. Any exception during lookup, sending or deletion leaves the record stored with
 * an increased attempt count. allEmails hands back the DAO's scroll, so a caller can walk the
 * stored emails and pass each one to sendEmail; each call runs in its own new transaction, so one
 * email's delete or update commits apart from the caller's work.
 */
package com.bridalio.quota.notification.email;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.appinfrastructure.db.Scroll;
import com.bridalio.vault.domain.usermanagement.User;
import com.bridalio.vault.incident.IncidentService;
import com.bridalio.vault.service.usermanagement.UserManagement;
import com.bridalio.vault.util.safeqencryptor.SafeQEncryptor;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.time.ZonedDateTime;
import java.util.Properties;

import javax.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import static com.bridalio.quota.util.configuration.ConfigurationProperties.MAIL_SERVER_ADDRESS;
import static com.bridalio.quota.util.configuration.ConfigurationProperties.MAIL_SERVER_AUTH;
import static com.bridalio.quota.util.configuration.ConfigurationProperties.MAIL_SERVER_PASSWORD;
import static com.bridalio.quota.util.configuration.ConfigurationProperties.MAIL_SERVER_PORT;
import static com.bridalio.quota.util.configuration.ConfigurationProperties.MAIL_SERVER_SMTP_QUITWAIT;
import static com.bridalio.quota.util.configuration.ConfigurationProperties.MAIL_SERVER_STARTTLS;
import static com.bridalio.quota.util.configuration.ConfigurationProperties.MAIL_SERVER_USERNAME;
import static com.bridalio.quota.util.configuration.ConfigurationProperties.MAIL_TRANSPORT_PROTOCOL;
import static com.bridalio.vault.incident.IncidentSource.NOTIFICATION;
import static java.lang.String.format;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

@Service
class EmailServiceImpl implements EmailService {
    private static final Logger LOGGER = LoggerFactory.getLogger(EmailServiceImpl.class);
    @Autowired
    private ConfigurationService configuration;
    @Autowired
    private UserManagement userManagement;
    @Autowired
    private EmailDao emailDao;
    @Autowired
    private IncidentService incidentService;
    @Autowired
    private SafeQEncryptor safeQEncryptor;

    /**
     * Passed unchanged to JavaMail as its "mail.debug" property each time a sender is built.
     */
    @Value("${mail.debug}")
    private String debugMode;

    /**
     * Sends email to recipient.
     *
     * @param email Email to send.
     * @return True if the mail was sent successfully.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public boolean sendEmail(QuotaEmail email) {
        try {
            // The order of choice is: the email's own recipient address, then the subject user's
            // address, then the administrator address (see getRecipientsEmail).
            String emailAddress = getRecipientsEmail(
                    email.getSubjectGuid(),
                    email.getRecipientEmail(),
                    email.getAdministratorEmail());

            // A blank result means no usable address. This covers an unknown subject user, which
            // yields "", or a user whose stored address is blank.
            if (isNotBlank(emailAddress)) {
                send(email, emailAddress);

                // Email was successfully sent and won't be needed in future.
                emailDao.delete(email);
                LOGGER.debug("Email [{}] was sent and deleted.", email.getId());
                return true;
            } // else missing mail address
            // The email is deleted rather than kept for retry, because nothing would give it an
            // address on a later attempt.
            emailDao.delete(email);

            final String shortDescription = "Missing recipient's email address";
            final String longDescription = format("Email [%s] was not sent due to a missing email address. " +
                                                          "Deleting email from unsent emails queue.", email);
            incidentService.warn(NOTIFICATION, shortDescription, longDescription, incidentService.generateErrorMessageUid());

        } catch (Exception e) {
            // This catches failures from the user lookup, password decoding, SMTP sending and the
            // delete. In every such case the record is kept and marked as attempted, so a later
            // pass can try again.
            String longDescription = format("Email:%n%s %n Error:%n%s", email, e.getMessage());
            LOGGER.error(longDescription);
            updateFailedEmail(email);
            return false;
        }
        // Reached only on the missing-address path, so false here means the email was dropped, not
        // kept for retry.
        return false;
    }

    @Override
    public Scroll<QuotaEmail> allEmails() {
        return emailDao.allEmails();
    }

    private void send(QuotaEmail email, String emailAddress) throws MessagingException, GeneralSecurityException,
                                                                    UnsupportedEncodingException {
        // A new sender is built for each email, so the server settings are read from configuration
        // on every send.
        JavaMailSender mailSender = createMailSenderInstance();
        final MimeMessageHelper helper = emailMimeMessage(mailSender, email, emailAddress);
        mailSender.send(helper.getMimeMessage());
    }

    private MimeMessageHelper emailMimeMessage(JavaMailSender mailSender, QuotaEmail email, String emailAddress) throws
            MessagingException {
        MimeMessageHelper helper = new MimeMessageHelper(mailSender.createMimeMessage(), "UTF-8");
        helper.setTo(emailAddress);
        helper.setFrom(email.getSender());
        helper.setSubject(email.getSubject());
        // The second argument marks the body as HTML rather than plain text.
        helper.setText(email.getBody(), true);
        return helper;
    }

    /**
     * Records when the failed attempt happened and increases the stored attempt counter, then
     * persists both.
     */
    private void updateFailedEmail(QuotaEmail email) {
        email.setLastAttemptDate(ZonedDateTime.now());
        email.incrementAttempt();
        emailDao.update(email);
    }

    private JavaMailSender createMailSenderInstance() throws GeneralSecurityException, UnsupportedEncodingException {
        JavaMailSenderImpl impl = new JavaMailSenderImpl();
        impl.setHost(configuration.getProperty(MAIL_SERVER_ADDRESS));
        impl.setPort(configuration.getProperty(MAIL_SERVER_PORT));
        // Username and password are set only when the auth flag is true. Without auth, the
        // password is never decoded.
        if (configuration.getProperty(MAIL_SERVER_AUTH)) {
            impl.setUsername(configuration.getProperty(MAIL_SERVER_USERNAME));
            impl.setPassword(getMailServerPassword());
        }
        impl.setDefaultEncoding("UTF-8");
        Properties javaMailProperties = new Properties();
        javaMailProperties.setProperty("mail.debug", debugMode);
        // Properties holds strings, so the typed configuration values are converted with toString.
        javaMailProperties.setProperty("mail.smtp.auth", configuration.getProperty(MAIL_SERVER_AUTH).toString());
        javaMailProperties.setProperty("mail.smtp.starttls.enable", configuration.getProperty(MAIL_SERVER_STARTTLS).toString());
        javaMailProperties.setProperty("mail.smtp.quitwait", configuration.getProperty(MAIL_SERVER_SMTP_QUITWAIT).toString());
        javaMailProperties.setProperty("mail.transport.protocol", configuration.getProperty(MAIL_TRANSPORT_PROTOCOL));

        impl.setJavaMailProperties(javaMailProperties);
        return impl;
    }

    /**
     * Returns the first usable choice. For example, if specificEmail is blank and subjectGuid is
     * "abc" but no user has that id, the result is "", and the administrator address is not used
     * as a fallback. The administrator address is used only when subjectGuid is blank.
     */
    private String getRecipientsEmail(String subjectGuid, String specificEmail, String administrationEmail) {

        if (isNotBlank(specificEmail)) {
            return specificEmail;
        }

        if (isNotBlank(subjectGuid)) {
            User user = userManagement.getUserById(subjectGuid);
            return user != null ? user.getEmail() : "";
        }

        return administrationEmail;
    }

    private String getMailServerPassword() throws GeneralSecurityException, UnsupportedEncodingException {
        // The configured password is stored encoded and is decoded before use. Any decoding
        // failure is thrown to sendEmail, which treats it as a failed attempt.
        return safeQEncryptor.decode(configuration.getProperty(MAIL_SERVER_PASSWORD));
    }
}
