/*
 * Sends a quota-reset email when a quota is reset, if the reset report notification set up in the
 * vault is enabled. Scheduling means saving a QuotaEmail through EmailDao; nothing is sent here.
 * The quota's reset model is loaded, flattened into a variable map, and the stored body is
 * rendered as a FreeMarker template with those variables. Template or I/O errors are logged and
 * the email is skipped, so the caller never sees them.
 */
package com.bridalio.quota.notification;

import com.bridalio.quota.notification.email.EmailDao;
import com.bridalio.quota.notification.email.QuotaEmail;
import com.bridalio.vault.domain.notification.NotificationType;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.Version;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

class NotificationServiceImpl implements NotificationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(NotificationServiceImpl.class);

    /**
     * Passed to the FreeMarker Configuration constructor, which fixes the template behaviour for
     * that version.
     */
    private static final String FREEMARKER_VERSION = "2.3.22";

    /**
     * Two NotificationDao beans from different packages: this one reads quota data, and the vault
     * one below reads notification settings.
     */
    @Autowired NotificationDao notificationQuotaDao;
    @Autowired com.bridalio.vault.notification.NotificationDao notificationVaultDao;
    @Autowired EmailDao emailDao;

    @Override
    public void scheduleQuotaResetNotification(String quotaGuid) {
        QuotaResetReport notification = notificationVaultDao.getQuotaResetReport();

        // When the report is disabled, only the reset is logged, and the quota model is not
        // loaded.
        if (notification.isEnabled()) {
            QuotaResetNotificationModel model = notificationQuotaDao.getQuotaResetNotificationModel(quotaGuid);
            LOGGER.debug("Attempt to schedule a quota reset notification for quota {}[{}]",
                    model.getName(), model.getGuid());
            scheduleEmail(notification, getQuotaResetVariableMap(model));
            LOGGER.info("Quota reset notification {}[{}] has been scheduled for sending.",
                    model.getName(), model.getGuid());
        } else {
            LOGGER.info("Quota {} has been reset. Quota reset notification was not scheduled for sending because it is not enabled.",
                    quotaGuid);
        }
    }

    /**
     * Map of variables to be replaced.<br />
     *
     * <pre>
     * E.g.:
     * {
     *      guid: "quota_guid",
     *      name: "name",
     *      identifiers: "[quotaIdentifier1], [quotaIdentifierN]",
     *      quotaSubjects: [{
     *          guid: "quota_subject_guid-1",
     *          name: "quota_subject_name-1",
     *          increased: 0,
     *          consumed: 100
     *      },
     *      {
     *          guid: "quota_subject_guid-2",
     *          name: "quota_subject_name-2",
     *          increased: 100,
     *          consumed: 200
     *      }
     *      ...
     *      {
     *          guid: "quota_subject_guid-N",
     *          name: "quota_subject_name-N",
     *          increased: 10,
     *          consumed: 9
     *      }]
     * }
     * </pre>
     *
     * @return Map of variables to be replaced.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> getQuotaResetVariableMap(QuotaResetNotificationModel model) {
        // Keys are the enum constants' plain names, such as "quotaSubjects", not getVariableName's
        // dotted form. The subjects collection goes in as is, for the template to walk.
        Map<String, Object> input = new HashMap<>();

        input.put(QuotaResetVariable.guid.name(), model.getGuid());
        input.put(QuotaResetVariable.name.name(), model.getName());
        input.put(QuotaResetVariable.limit.name(), model.getLimit());
        input.put(QuotaResetVariable.identifiers.name(), model.getIdentifiers());
        input.put(QuotaResetVariable.quotaSubjects.name(), model.getQuotaSubjects());

        return input;
    }

    /**
     * Build unsaved quota notification and schedule it for sending.
     */
    @SuppressWarnings("unchecked")
    private void scheduleEmail(QuotaNotification notification,
                               Map<String, Object> mapOfVariables) {
        try {
            // The notification type's name serves as the template name, which FreeMarker uses in
            // its error messages.
            String replacedBody = replacePlaceholders(notification.getType(), notification.getBody(), mapOfVariables);
            // The email goes to the administrator address. The subject is used as is, with no
            // template processing.
            QuotaEmail email = new QuotaEmail(notification.getSender(),
                    notification.getAdministratorEmail(),
                    notification.getSubject(),
                    replacedBody);
            emailDao.save(email);
        } catch (TemplateException | IOException e) {
            // Only the message and the recipient are logged. The email is not saved, so no
            // notification goes out for this reset.
            LOGGER.error("Exception: {}; Recipient: {}", e.getMessage(), notification.getRecipient());
        }
    }

    private String replacePlaceholders(NotificationType type, String
            body, Map<String, Object> mapOfVariables) throws IOException, TemplateException {
        StringWriter writer = new StringWriter();
        // A new Configuration is built on every render, so the settings below apply to each
        // template.
        Template temp = new Template(type.name(), new StringReader(body), getFreeMarkerConfiguration());
        temp.process(mapOfVariables, writer);
        return writer.toString();
    }

    private Configuration getFreeMarkerConfiguration() {
        Configuration configuration = new Configuration(new Version(FREEMARKER_VERSION));
        configuration.setDefaultEncoding("UTF-8");
        // Templates must use square-bracket directives, such as [#list], not angle-bracket ones.
        configuration.setTagSyntax(Configuration.SQUARE_BRACKET_TAG_SYNTAX);

        try {
            // Turns off FreeMarker's own logging library selection. The setting is global to
            // FreeMarker, not per configuration.
            freemarker.log.Logger.selectLoggerLibrary(freemarker.log.Logger.LIBRARY_NONE);
        } catch (ClassNotFoundException e) {
            LOGGER.warn("This should not occur while LIBRARY_NONE is used.");
        }

        return configuration;
    }
}
