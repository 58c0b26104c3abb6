/*
 * Keeps the stored settings for seven kinds of email notification and turns account, report and
 * quota events into rendered emails that are saved for later delivery. The update methods check
 * the notification license and validate the template body against its allowed variables. They then
 * change the stored notification and its template in place and persist it. The two periodic
 * reports also rebuild their scheduling period and replace their scheduler trigger. The schedule
 * methods return early unless the license allows notifications and that notification is enabled;
 * otherwise they build a variable map, render the body with FreeMarker and save an Email or
 * QuotaEmail through the email DAO. Rendering failures are caught and recorded rather than thrown,
 * so one bad template does not break the caller's work.
 */
package com.bridalio.vault.notification;

import com.google.common.collect.Iterators;
import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.quota.notification.QuotaNotification;
import com.bridalio.quota.notification.QuotaResetNotificationModel;
import com.bridalio.quota.notification.QuotaResetReport;
import com.bridalio.quota.notification.QuotaResetVariable;
import com.bridalio.quota.notification.QuotaSubjectNotificationModel;
import com.bridalio.quota.notification.QuotaThresholdNotificationModel;
import com.bridalio.quota.notification.email.QuotaEmail;
import com.bridalio.quota.quotasubject.QuotaSubject;
import com.bridalio.quota.system.quotaidentifier.QuotaIdentifier;
import com.bridalio.quota.system.quotaidentifier.QuotaIdentifierService;
import com.bridalio.quota.util.QuotaUtil;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.dao.CustomerDao;
import com.bridalio.vault.dao.MoneyAccountDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.DayOfWeek;
import com.bridalio.vault.domain.Debt;
import com.bridalio.vault.domain.MoneyAccount;
import com.bridalio.vault.domain.Month;
import com.bridalio.vault.domain.VirtualMoneyAccount;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.MerchantAccountEvent;
import com.bridalio.vault.domain.audit.PersonalBalanceChangeEvent;
import com.bridalio.vault.domain.audit.TransactionSettlementEvent;
import com.bridalio.vault.domain.notification.AccountStatementReport;
import com.bridalio.vault.domain.notification.BalanceStatusNotification;
import com.bridalio.vault.domain.notification.Email;
import com.bridalio.vault.domain.notification.EmailTemplate;
import com.bridalio.vault.domain.notification.Notification;
import com.bridalio.vault.domain.notification.NotificationState;
import com.bridalio.vault.domain.notification.NotificationType;
import com.bridalio.vault.domain.notification.PeriodicReport;
import com.bridalio.vault.domain.notification.QuotaThresholdNotification;
import com.bridalio.vault.domain.notification.QuotaThresholdOwnerNotification;
import com.bridalio.vault.domain.notification.Recipient;
import com.bridalio.vault.domain.notification.TransactionHistoryReport;
import com.bridalio.vault.domain.notification.TransactionNotification;
import com.bridalio.vault.domain.schedulingperiod.PaymentBiannualSchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentDaySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentEndOfMonthSchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentMonthlySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentQuarterlySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentSchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentWeeklySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentYearlySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.SchedulingPeriodType;
import com.bridalio.vault.engine.quota.QuotaConsumptionCounter;
import com.bridalio.vault.engine.quota.QuotaEngineService;
import com.bridalio.vault.engine.quota.QuotaOperationRequest;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.exception.SchedulingJobException;
import com.bridalio.vault.incident.IncidentService;
import com.bridalio.vault.incident.IncidentSource;
import com.bridalio.vault.quota.Quota;
import com.bridalio.vault.service.AuditService;
import com.bridalio.vault.service.LicenseService;
import com.bridalio.vault.service.paymentsystem.TransactionProcessingService;
import com.bridalio.vault.service.recharge.SchedulingPeriodBuilder;
import com.bridalio.vault.service.scheduling.RuntimeSchedulerException;
import com.bridalio.vault.service.scheduling.SchedulingService;
import com.bridalio.vault.service.usermanagement.UserManagement;
import com.bridalio.vault.subject.SubjectAdministrationService;
import com.bridalio.vault.util.CustomerMoneyEventDescriber;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.util.configuration.ConfigurationProperties;
import com.bridalio.vault.util.notification.AccountStatementVariable;
import com.bridalio.vault.util.notification.BalanceStatusVariable;
import com.bridalio.vault.util.notification.QuotaThresholdOwnerVariable;
import com.bridalio.vault.util.notification.QuotaThresholdVariable;
import com.bridalio.vault.util.notification.TransactionHistoryVariable;
import com.bridalio.vault.util.notification.TransactionVariable;
import com.bridalio.vault.util.template.TemplateCheckUtil;
import com.bridalio.vault.util.template.TemplateValidationObject;
import com.bridalio.vault.util.template.TemplateVariable;
import com.bridalio.vault.web.util.Metadata;
import com.bridalio.vault.web.util.NumberFormatter;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.convert.ConversionService;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method runs in a Spring-managed transaction, so the DAO reads, entity changes and
 * email saves made during one call commit together.
 */
@Service
@Transactional
public class NotificationServiceImpl implements NotificationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(NotificationServiceImpl.class);

    @Autowired
    private ConfigurationService configuration;
    @Autowired
    private TransactionProcessingService transactionProcessingService;
    @Autowired
    private NotificationDao notificationDao;
    @Autowired
    private IncidentService incidentService;
    @Autowired
    private LicenseService licenseService;
    /**
     * Formats amounts for the variable maps with the JVM default locale, and is also handed to
     * each CustomerAccountEventModel.
     */
    @Autowired
    private NumberFormatter numberFormatter;
    @Autowired
    private CustomerDao customerDao;
    /**
     * Used here only to total the balance of all personal accounts for the transaction history
     * report.
     */
    @Autowired
    private MoneyAccountDao accountDao;
    @Autowired
    private AuditService auditService;
    @Autowired
    private EmailDao emailDao;
    /**
     * Resolves a quota owner's display name for the threshold-owner email.
     */
    @Autowired
    private UserManagement userManagement;
    @Autowired
    private QuotaIdentifierService quotaIdentifierService;
    /**
     * Supplies the consumption counters that the quota threshold crossing check is computed from.
     */
    @Autowired
    private QuotaEngineService quotaEngineService;
    @Autowired
    private SubjectAdministrationService subjectAdministrationService;
    private ConversionService conversionService;
    /**
     * Set through setSchedulingService rather than autowired; used after the two periodic report
     * updates to swap their triggers.
     */
    private SchedulingService schedulingService;
    /**
     * Built once after injection and shared by every CustomerAccountEventModel this service
     * creates, for live events and for template validation samples alike.
     */
    private CustomerMoneyEventDescriber moneyEventDescriber;

    /**
     * Runs after Spring has injected the fields and called the setters, so conversionService and
     * configuration are available when the describer is built.
     */
    @PostConstruct
    public void initialize() {
        moneyEventDescriber = new CustomerMoneyEventDescriber(conversionService, configuration);
    }

    /**
     * This getter and the six below return the stored configuration of each notification kind
     * straight from the DAO, with no license check.
     */
    @Override
    public BalanceStatusNotification getBalanceStatusNotification() {
        return notificationDao.getBalanceStatusNotification();
    }

    @Override
    public TransactionNotification getTransactionNotification() {
        return notificationDao.getTransactionNotification();
    }

    @Override
    public AccountStatementReport getAccountStatementNotification() {
        return notificationDao.getAccountStatementNotification();
    }

    @Override
    public TransactionHistoryReport getTransactionHistoryNotification() {
        return notificationDao.getTransactionHistoryNotification();
    }

    @Override
    public QuotaResetReport getQuotaResetNotification() {
        return notificationDao.getQuotaResetReport();
    }

    @Override
    public QuotaThresholdNotification getQuotaThresholdNotification() {
        return notificationDao.getQuotaThresholdNotification();
    }

    @Override
    public QuotaThresholdOwnerNotification getQuotaThresholdOwnerNotification() {
        return notificationDao.getQuotaThresholdOwnerNotification();
    }

    @Override
    public void updateBalanceStatusNotification(NotificationState state, Locale locale, Recipient recipient,
                BigDecimal balanceLimit, String administrationEmail, String sender, String subject, String body) {
        // The license is checked first, so without it nothing is validated, loaded or changed.
        validateNotificationLicense();
        // The body is checked against the balance status variables before the stored notification
        // is loaded, so the check happens before any field is changed.
        TemplateCheckUtil.checkTemplate(new TemplateValidationObject("balance-status-notification",
                body, BalanceStatusVariable.values()));
        BalanceStatusNotification notification = notificationDao.getBalanceStatusNotification();
        // Sender, subject and body are written onto the template object owned by the notification;
        // it is saved by the update call below.
        updateEmailTemplate(sender, subject, body, notification.getTemplate());
        // Any state other than ENABLED, including null, disables the notification.
        notification.setEnabled(state == NotificationState.ENABLED);
        notification.setRecipient(recipient);
        // This limit is the threshold that isEligibleForBalanceStatusNotification compares each
        // available balance against when events arrive.
        notification.setBalanceLimit(balanceLimit);
        notification.setAdministrationEmail(administrationEmail);
        notification.setLocale(locale);
        notificationDao.update(notification);
    }

    @Override
    public void updateTransactionNotification(NotificationState state, Locale locale, Recipient recipient,
                String administrationEmail, String sender, String subject, String body) {
        validateNotificationLicense();
        // Only TransactionVariable names are accepted in the body; they match the keys put by
        // getTransactionVariableMap.
        TemplateCheckUtil.checkTemplate(new TemplateValidationObject("transaction-notification",
                body, TransactionVariable.values()));
        TransactionNotification notification = notificationDao.getTransactionNotification();
        updateEmailTemplate(sender, subject, body, notification.getTemplate());
        notification.setEnabled(state == NotificationState.ENABLED);
        notification.setRecipient(recipient);
        notification.setAdministrationEmail(administrationEmail);
        notification.setLocale(locale);
        notificationDao.update(notification);
    }

    @Override
    public void updateAccountStatementNotification(NotificationState state, Locale locale, Recipient recipient,
                String administrationEmail, String sender, String subject, String body,
                SchedulingPeriodType periodType, Integer numberOfDaysPeriod, DayOfWeek dayOfWeek, Integer dayOfMonth,
                Month month, DateTime lastSentDate) {
        validateNotificationLicense();
        // Only RuntimeSchedulerException is caught and rewrapped with NOTIFICATION_PERIOD_ERROR;
        // license, template and period validation errors pass through unchanged.
        try {
            // Non-transaction variables are checked directly, and the extended map adds a sample
            // "transaction" model so loops over per-transaction fields in the body can be
            // validated too.
            TemplateCheckUtil.checkTemplate(new TemplateValidationObject(
                    "account-statement-notification", body,
                    AccountStatementVariable.nonTransactionVariables(), extendedTemplateValidationMap()));
            AccountStatementReport notification = updateAccountStatement(state, locale, recipient, administrationEmail,
                    sender, subject, body, periodType, numberOfDaysPeriod, dayOfWeek, dayOfMonth, month, lastSentDate);
            // The notification is persisted first and its trigger replaced afterwards, so the
            // scheduler is fed the period just built by updateSchedulingPeriod.
            notificationDao.update(notification);
            schedulingService.replaceReportNotificationTrigger(notification);
        } catch (RuntimeSchedulerException e) {
            throw new SchedulingJobException(e, "Error occurred during scheduling account statement notification period.",
                    ErrorMessageKey.NOTIFICATION_PERIOD_ERROR);
        }
    }

    @Override
    public void updateTransactionHistoryNotification(NotificationState state, Locale locale,
                String administrationEmail, String sender, String subject, String body,
                SchedulingPeriodType periodType, Integer numberOfDaysPeriod, DayOfWeek dayOfWeek, Integer dayOfMonth,
                Month month, DateTime lastSentDate) {
        validateNotificationLicense();
        try {
            // Unlike the account statement, every TransactionHistoryVariable is allowed, again
            // with the sample "transaction" model for loop variables.
            TemplateCheckUtil.checkTemplate(new TemplateValidationObject(
                    "transaction-history-notification", body,
                    TransactionHistoryVariable.values(), extendedTemplateValidationMap()));
            // There is no recipient parameter; the history report covers all customers, so the
            // recipient stored on the notification is left as it is.
            TransactionHistoryReport notification = updateTransactionHistory(state, locale, administrationEmail, sender,
                    subject, body, periodType, numberOfDaysPeriod, dayOfWeek, dayOfMonth, month, lastSentDate);
            notificationDao.update(notification);
            schedulingService.replaceReportNotificationTrigger(notification);
        } catch (RuntimeSchedulerException e) {
            throw new SchedulingJobException(e, "Error occurred during scheduling account statement notification period.",
                    ErrorMessageKey.NOTIFICATION_PERIOD_ERROR);
        }
    }

    @Override
    public void updateQuotaResetNotification(boolean enabled, String administratorEmail, String sender,
                                            String subject, String body) {
        // Administrator email, sender and subject must each be non-blank, checked with the quota
        // module's own validator and error key.
        validateNotificationParameters(administratorEmail, sender, subject);
        // The body is validated with a sample "quotaSubject" model from
        // extendedQuotaTemplateValidationMap in addition to the QuotaResetVariable names.
        validateNotificationBodyTemplate(NotificationType.QUOTA_RESET, body, QuotaResetVariable.values(),
                                        extendedQuotaTemplateValidationMap());
        QuotaResetReport notification = getQuotaResetNotification();
        // Here the flag is a plain boolean, and sender, subject and body live on the report itself
        // rather than on an EmailTemplate.
        notification.setEnabled(enabled);
        notification.setAdministratorEmail(administratorEmail);
        notification.setSender(sender);
        notification.setSubject(subject);
        notification.setBody(body);
        notificationDao.update(notification);
    }

    @Override
    public void updateQuotaThresholdNotification(NotificationState state, Recipient recipient,
                                                 String administrationEmail, String sender, String subject, String body) {
        validateNotificationLicense();
        TemplateCheckUtil.checkTemplate(new TemplateValidationObject("quota-threshold-notification",
                body, QuotaThresholdVariable.values()));
        // This kind has no locale; its variables come from the quota model values rather than
        // formatted amounts.
        QuotaThresholdNotification notification = notificationDao.getQuotaThresholdNotification();
        updateEmailTemplate(sender, subject, body, notification.getTemplate());
        notification.setEnabled(state == NotificationState.ENABLED);
        notification.setRecipient(recipient);
        notification.setAdministrationEmail(administrationEmail);
        notificationDao.update(notification);
    }

    @Override
    public void updateQuotaThresholdOwnerNotification(NotificationState state, String sender, String subject, String body) {
        validateNotificationLicense();
        TemplateCheckUtil.checkTemplate(new TemplateValidationObject("quota-threshold-owner-notification",
                body, QuotaThresholdOwnerVariable.values()));
        QuotaThresholdOwnerNotification notification = notificationDao.getQuotaThresholdOwnerNotification();
        updateEmailTemplate(sender, subject, body, notification.getTemplate());
        // The recipient is forced to OWNER whatever was stored before, since the owner email is
        // addressed per quota in scheduleQuotaThresholdOwnerEmails.
        notification.setRecipient(Recipient.OWNER);
        notification.setEnabled(state == NotificationState.ENABLED);
        notificationDao.update(notification);
    }

    @Override
    public void scheduleBalanceStatusNotificationIfNeeded(CustomerMoneyAccountEvent event, Metadata metadata) {
        BalanceStatusNotification notification = notificationDao.getBalanceStatusNotification();
        // Disabled notifications or a license without notifications make this a silent no-op, not
        // an error.
        if (!isAllowedToSendNotifications(notification)) {
            return;
        }
        // Whether an email is actually produced depends on the balance crossing below the
        // configured limit with this event, decided per account below.
        processAllAccountsForBalanceStatusNotification(event, notification, metadata);
    }

    @Override
    public void scheduleTransactionNotification(CustomerMoneyAccountEvent event) {
        Customer customer = event.getCustomer();
        TransactionNotification notification = notificationDao.getTransactionNotification();
        if (!isAllowedToSendNotifications(notification)) {
            return;
        }
        LOGGER.debug("Attempting to schedule transaction notification of the event with id [{}].", event.getId());
        // The event id is passed only for the debug log; variables use the notification's locale
        // and the customer's lookup key.
        scheduleEmail(event.getId(), customer, notification,
            getTransactionVariableMap(notification.getLocale(), customer.getLookupKey(), event));
    }

    @Override
    public void scheduleAccountStatementsNotifications(Metadata metadata) {
        AccountStatementReport accountStatement = notificationDao.getAccountStatementNotification();
        if (!isAllowedToSendNotifications(accountStatement)) {
            return;
        }
        // One instant is taken as the end of the window for every customer and then stored as the
        // last sent date, so the next run starts exactly where this one ended and no event falls
        // between runs.
        DateTime lastEventToSendDate = DateTime.now();
        LOGGER.info("Attempting to create and schedule account statement notification for all customers.");
        // Customers are processed one at a time from the DAO's iterator; a template failure for
        // one is recorded as an incident and the loop continues.
        iterateAllCustomers(accountStatement, customerDao.getAllCustomers(), lastEventToSendDate, metadata);
        // The last sent date is advanced even when some customers' emails failed to render,
        // because those failures are caught inside the loop.
        accountStatement.setLastSentDate(lastEventToSendDate);
        notificationDao.update(accountStatement);
        LOGGER.info("Account statement notifications for all customers were created and scheduled to send.");
    }

    @Override
    public void scheduleTransactionHistoryNotification() {
        TransactionHistoryReport transactionHistory = notificationDao.getTransactionHistoryNotification();
        if (!isAllowedToSendNotifications(transactionHistory)) {
            return;
        }
        // Same windowing as the account statement: events from the stored last sent date up to
        // this instant, which then becomes the new last sent date.
        DateTime lastEventToSendTime = DateTime.now();
        LOGGER.info("Attempting to create and schedule transaction history notification of all customers.");
        createTransactionHistory(transactionHistory, lastEventToSendTime);
        transactionHistory.setLastSentDate(lastEventToSendTime);
        notificationDao.update(transactionHistory);
        LOGGER.info("Report notifications of transaction history of all customers was created and scheduled to send.");
    }

    @Override
    public void scheduleQuotaResetNotification(final String quotaGuid) {
        QuotaResetReport notification = notificationDao.getQuotaResetReport();
        if (!isAllowedToSendNotifications(notification)) {
            return;
        }
        // The model is looked up by the given quota guid and supplies every value in the reset
        // email.
        final QuotaResetNotificationModel model = notificationDao.getQuotaResetNotificationModel(quotaGuid);
        LOGGER.debug("Attempt to schedule a quota reset notification for quota {}[{}]", model.getName(), model.getGuid());
        // Uses the QuotaNotification overload, which only logs rendering errors and raises no
        // incident.
        scheduleEmail(notification, getQuotaResetVariableMap(model));
        LOGGER.info("Quota reset notification {}[{}] has been scheduled for sending.",  model.getName(), model.getGuid());
    }

    @Override
    public void scheduleQuotaThresholdNotification(QuotaSubject quotaSubject, Set<QuotaOperationRequest> selectors) {

        QuotaThresholdNotification notification = notificationDao.getQuotaThresholdNotification();
        if (!isAllowedToSendNotifications(notification)) {
            return;
        }
        // Each operation request is checked separately, and its value is used to tell whether this
        // operation is what pushed consumption past the threshold.
        for (QuotaOperationRequest selector : selectors) {
            Set<QuotaThresholdNotificationModel> quotaModelsOverThreshold = getQuotaModelsOverThresholdForNotification(quotaSubject, selector);
            scheduleQuotaThresholdEmails(notification, quotaModelsOverThreshold);
        }
    }

    @Override
    public void scheduleQuotaThresholdOwnerNotification(QuotaSubject quotaSubject, Set<QuotaOperationRequest> selectors) {

        QuotaThresholdOwnerNotification notification = notificationDao.getQuotaThresholdOwnerNotification();
        if (!isAllowedToSendNotifications(notification)) {
            return;
        }
        // Same crossing check as the threshold notification, but each resulting email is addressed
        // to the quota owner.
        for (QuotaOperationRequest selector : selectors) {
            Set<QuotaThresholdNotificationModel> quotaModelsOverThreshold = getQuotaModelsOverThresholdForNotification(quotaSubject, selector);
            scheduleQuotaThresholdOwnerEmails(notification, quotaModelsOverThreshold);
        }
    }

    private void iterateAllCustomers(AccountStatementReport accountStatement, Iterator<Customer> customers,
                        DateTime lastEventToSendTime, Metadata metadata) {
        // The iterator is consumed here and cannot be reused; each customer gets one statement.
        while (customers.hasNext()) {
            createAccountStatement(accountStatement, customers.next(), lastEventToSendTime, metadata);
        }
    }

    private void createAccountStatement(AccountStatementReport accountStatement, Customer customer,
                                        DateTime lastEventToSendTime, Metadata metadata) {
        // Three audit queries over the same window, from the stored last sent date to the cut-off,
        // give the increase total, the decrease total and the event list for this customer.
        Map<String, Object> accountStatementVariableMap = getAccountStatementVariableMap(accountStatement.getLocale(),
                customer, auditService.getPersonalAmountIncreaseEvents(customer, accountStatement.getLastSentDate(),
                        lastEventToSendTime),
                auditService.getPersonalAmountDecreaseEvents(customer, accountStatement.getLastSentDate(),
                        lastEventToSendTime), auditService.getAllMoneyAccountEvents(customer,
                                accountStatement.getLastSentDate(), lastEventToSendTime),
                metadata);
        // The customer is passed so that an OWNER recipient can be set on the email.
        scheduleReportEmail(accountStatement, customer, accountStatementVariableMap);
    }

    private void createTransactionHistory(TransactionHistoryReport transactionHistory, DateTime lastEventToSendTime) {
        // The audit queries without a customer argument cover all customers together, so one
        // history email is produced per run.
        Map<String, Object> transactionHistoryVariableMap = getTransactionHistoryVariableMap(transactionHistory.getLocale(),
                auditService.getPersonalAmountIncreaseEvents(transactionHistory.getLastSentDate(), lastEventToSendTime),
                auditService.getPersonalAmountDecreaseEvents(transactionHistory.getLastSentDate(), lastEventToSendTime),
                auditService.getAllMoneyAccountEvents(transactionHistory.getLastSentDate(), lastEventToSendTime));
        // No customer applies to this report, and getLongDescription leaves the customer line out
        // for this type.
        scheduleReportEmail(transactionHistory, null, transactionHistoryVariableMap);
    }

    private void scheduleReportEmail(Notification notification, Customer customer, Map<String, Object> variableMap) {
        // Rendering errors are caught so that iterateAllCustomers can go on with the next
        // customer; the incident's short text names the notification type.
        try {
            String replacedBody = replacePlaceholders(notification.getType(), notification.getTemplate().getBody(),
                    variableMap);
            scheduleEmail(notification, customer, replacedBody);
        } catch (IOException | TemplateException e) {
            String longDescription = getLongDescription(notification, customer, e);
            String shortDescription = String
                    .format("Some error occurred while '%s' email template processing.", notification.getType());
            incidentService.error(IncidentSource.NOTIFICATION, shortDescription,
                    longDescription, incidentService.generateErrorMessageUid());
            LOGGER.error(longDescription);
        }
    }

    /**
     * Shared by the balance status and transaction notifications; eventId appears only in the
     * success log.
     */
    private void scheduleEmail(Long eventId, Customer customer, Notification notification, Map<String, Object> mapOfVariables) {
        try {
            String replacedBody = replacePlaceholders(notification.getType(), notification.getTemplate().getBody(),
                    mapOfVariables);
            scheduleEmail(notification, customer, replacedBody);
            LOGGER.debug("[{}] notification were successfully scheduled for event [{}].", notification.getType(), eventId);
        } catch (TemplateException | IOException e) {
            String longDescription = getLongDescription(notification, customer, e);
            incidentService.error(IncidentSource.NOTIFICATION, "Some error occurred while email template processing.",
                    longDescription, incidentService.generateErrorMessageUid());
            LOGGER.error(longDescription);
        }
    }

    private String getLongDescription(Notification notification, Customer customer, Exception e) {
        // The customer guid is added only when one is present and the type is not
        // TRANSACTION_HISTORY; for example a transaction email failure gives "Recipient:", the
        // recipient, "Customer:", the guid, then "Exception:" and its message.
        if (notification.getType() != NotificationType.TRANSACTION_HISTORY && customer != null) {
            return String.format("Recipient:%n %s %n Customer:%n %s %n%n Exception:%n %s", notification.getRecipient(),
                    customer.getGuid(), e.getMessage());
        }
        return String.format("Recipient:%n %s %n%n Exception:%n %s", notification.getRecipient(), e.getMessage());
    }

    /**
     * Each call parses the body into a new Template named after the type with a new Configuration;
     * FreeMarker parse errors surface as IOException and evaluation errors as TemplateException,
     * and both reach the callers' catch blocks.
     */
    private String replacePlaceholders(NotificationType notificationType, String templateBody,
                                    Map<String, Object> mapOfVariables) throws IOException, TemplateException {
        StringWriter writer = new StringWriter();
        Template temp = new Template(notificationType.name(), new StringReader(templateBody), getFreeMarkerConfiguration());
        temp.process(mapOfVariables, writer);
        return writer.toString();
    }

    /**
     * Keys here must match BalanceStatusVariable, which updateBalanceStatusNotification validates
     * bodies against.
     */
    private Map<String, Object> getBalanceStatusVariableMap(String lookupKey, MoneyAccount moneyAccount,
                                                    BigDecimal availableBalanceAfterEvent, Currency currencyCode) {
        Map<String, Object> input = new HashMap<>();
        // The lookup key is HTML-escaped before it is placed in the email body.
        input.put("customerUsername", StringEscapeUtils.escapeHtml(lookupKey));
        // Formatted with the JVM default locale through formattedNumber.
        input.put("balance", formattedNumber(availableBalanceAfterEvent));
        input.put("currency", currencyCode.getCurrencyCode());
        input.put("accountName", moneyAccount.getName());
        return input;
    }

    /**
     * A model is built from the event with the notification's locale; amount, description,
     * merchant name and personal and virtual amounts all come from it.
     */
    private Map<String, Object> getTransactionVariableMap(Locale locale, String lookupKey, CustomerMoneyAccountEvent event) {
        CustomerAccountEventModel model = new CustomerAccountEventModel(event, locale, numberFormatter, moneyEventDescriber);
        Map<String, Object> input = new HashMap<>();
        input.put("customerUsername", StringEscapeUtils.escapeHtml(lookupKey));
        input.put("amount", model.getAmount());
        // The currency comes from configuration, not from the event.
        input.put("currency", getCurrency().getCurrencyCode());
        input.put("description", model.getDescription());
        input.put("merchantName", model.getMerchantName());
        input.put("personalAmount", model.getPersonalAmount());
        input.put("virtualAmount", model.getVirtualAmount());
        return input;
    }

    private Map<String, Object> getAccountStatementVariableMap(Locale locale, Customer customer, BigDecimal increase,
                                BigDecimal decrease, Iterator<CustomerMoneyAccountEvent> events, Metadata metadata) {
        Map<String, Object> input = new HashMap<>();
        // The final balance is the customer's current personal balance, read when the statement is
        // built rather than at the cut-off instant.
        BigDecimal finalBalance = transactionProcessingService.getPersonalAccountBalance(customer, metadata);
        input.put("finalBalance", formattedNumber(finalBalance));
        // The initial balance is derived backwards from the final one; see getInitialBalance.
        input.put("initialBalance", formattedNumber(getInitialBalance(finalBalance, increase, decrease)));
        // The transactions value is a lazy Guava view: each audit event is turned into a model
        // only as the template walks it, and an Iterator can be walked just once.
        input.put("transactions", Iterators.transform(events,
                new CustomerAccountEventModel(locale, numberFormatter, moneyEventDescriber).toModel));
        input.put("increasesAmount", formattedNumber(increase));
        input.put("decreasesAmount", formattedNumber(decrease));
        input.put("currency", getCurrency().getCurrencyCode());
        input.put("customerUsername", StringEscapeUtils.escapeHtml(customer.getLookupKey()));
        return input;
    }

    private Map<String, Object> getTransactionHistoryVariableMap(Locale locale, BigDecimal increase, BigDecimal decrease,
                                                                Iterator<CustomerMoneyAccountEvent> events) {
        Map<String, Object> input = new HashMap<>();
        // The final balance is the sum over every personal account, matching the all-customer
        // scope of the events below.
        BigDecimal finalBalance = accountDao.getTotalBalanceOfAllPersonalAccounts();
        input.put("finalBalance", formattedNumber(finalBalance));
        input.put("initialBalance", formattedNumber(getInitialBalance(finalBalance, increase, decrease)));
        // Lazy, single-pass view of the events, as in the account statement map.
        input.put("transactions", Iterators.transform(events,
                new CustomerAccountEventModel(locale, numberFormatter, moneyEventDescriber).toModel));
        input.put("increasesAmount", formattedNumber(increase));
        input.put("decreasesAmount", formattedNumber(decrease));
        input.put("currency", getCurrency().getCurrencyCode());
        return input;
    }

    /**
     * Result is final minus increase minus decrease; for example 100, 30 and -20 give 100 - 30 +
     * 20 = 90.
     */
    private BigDecimal getInitialBalance(BigDecimal finalBalance, BigDecimal increase, BigDecimal decrease) {
        return finalBalance.subtract(increase).subtract(decrease);
    }

    private Currency getCurrency() {
        // The property must hold an ISO 4217 code; Currency.getInstance throws
        // IllegalArgumentException for an unknown one.
        return Currency.getInstance(configuration.getProperty(ConfigurationProperties.CURRENCY));
    }

    private String formattedNumber(BigDecimal number) {
        // Uses the JVM default locale, not the notification's locale.
        return numberFormatter.print(number, Locale.getDefault());
    }

    private Configuration getFreeMarkerConfiguration() {
        // A new configuration for every render; nothing is cached between calls.
        Configuration configuration = new Configuration();
        configuration.setDefaultEncoding("UTF-8");
        // Auto-detection lets a body use either angle-bracket or square-bracket directive syntax,
        // decided by its first directive.
        configuration.setTagSyntax(Configuration.AUTO_DETECT_TAG_SYNTAX);
        try {
            // Turns off FreeMarker's own logging; this is a global library setting, so it affects
            // every FreeMarker user in the JVM.
            freemarker.log.Logger.selectLoggerLibrary(freemarker.log.Logger.LIBRARY_NONE);
        } catch (ClassNotFoundException e) {
            LOGGER.debug("This should not occur while LIBRARY_NONE is used.");
        }
        return configuration;
    }

    private void processAllAccountsForBalanceStatusNotification(CustomerMoneyAccountEvent event, BalanceStatusNotification notification, Metadata metadata) {
        Customer customer = event.getCustomer();
        // A customer without virtual accounts is checked on the personal balance alone, with no
        // merchant and therefore no merchant debts subtracted.
        if (customer.getVirtualAccounts().isEmpty()) {
            BigDecimal personalBalanceAfterEvent = getCurrentPersonalBalanceWithDebts(event, metadata);
            processBalanceStatusNotificationOnPersonalAccount(event, notification, customer, personalBalanceAfterEvent,
                    null);
        } else {
            // Each virtual account is checked on its own: available balance is the personal
            // balance, less any debt this settlement created for that merchant, plus that virtual
            // account's balance.
            for (VirtualMoneyAccount virtualAccount : customer.getVirtualAccounts()) {
                BigDecimal personalBalanceAfterEvent = getCurrentPersonalBalanceWithDebtsOfMerchant(event, virtualAccount.getMerchantAccount(), metadata);
                // For example a personal balance of 30 after the event and a virtual balance of 20
                // give an available balance of 50 for this merchant.
                BigDecimal availableBalanceAfterEvent = personalBalanceAfterEvent.add(virtualAccount.getBalance());
                if (isEligibleForBalanceStatusNotification(customer, notification, event, availableBalanceAfterEvent,
                        virtualAccount.getMerchantAccount())) {
                    scheduleBalanceStatusNotification(availableBalanceAfterEvent, event, notification, customer, virtualAccount);
                }
            }
            // A merchant event whose merchant has no virtual account for this customer is then
            // checked against the personal account, with that merchant's debts taken into account.
            if (event instanceof MerchantAccountEvent
                    && customer.getVirtualAccountFor(((MerchantAccountEvent) event).getMerchantAccount()) == null) {
                // Here the full debt created by a settlement is subtracted, whatever merchant it
                // belongs to.
                BigDecimal personalBalanceAfterEvent = getCurrentPersonalBalanceWithDebts(event, metadata);
                processBalanceStatusNotificationOnPersonalAccount(event, notification, customer,
                        personalBalanceAfterEvent, ((MerchantAccountEvent) event).getMerchantAccount());
            }
        }
    }

    private BigDecimal getCurrentPersonalBalanceWithDebtsOfMerchant(CustomerMoneyAccountEvent event,
                                                                    ApiUser merchant, Metadata metadata) {
        // The personal balance is read as it stands now, which already includes this event.
        BigDecimal personalBalanceAfterEvent = transactionProcessingService.getPersonalAccountBalance(event.getCustomer(), metadata);
        // Only a settlement event can create a debt, and only a debt for this same merchant lowers
        // this merchant's available balance.
        if (event instanceof TransactionSettlementEvent) {
            BigDecimal createdDebtBelongingToMerchant = getCreatedDebtBelongingToMerchant((TransactionSettlementEvent) event, merchant);
            personalBalanceAfterEvent = personalBalanceAfterEvent.subtract(createdDebtBelongingToMerchant);
        }
        return personalBalanceAfterEvent;
    }

    private BigDecimal getCreatedDebtBelongingToMerchant(TransactionSettlementEvent event, ApiUser merchant) {
        // A settlement for a different merchant leaves this merchant's balance unchanged, so zero
        // is subtracted.
        if (!event.getMerchantAccount().equals(merchant)) {
            return BigDecimal.ZERO;
        }
        return event.getCreatedDebt();
    }

    private BigDecimal getCurrentPersonalBalanceWithDebts(CustomerMoneyAccountEvent event,
                                                          Metadata metadata) {
        BigDecimal personalBalanceAfterEvent = transactionProcessingService.getPersonalAccountBalance(event.getCustomer(),
                metadata);
        // Any debt created by a settlement is subtracted in full, without checking which merchant
        // it belongs to.
        if (event instanceof TransactionSettlementEvent) {
            personalBalanceAfterEvent = personalBalanceAfterEvent
                    .subtract(((TransactionSettlementEvent) event).getCreatedDebt());
        }
        return personalBalanceAfterEvent;
    }

    private void processBalanceStatusNotificationOnPersonalAccount(CustomerMoneyAccountEvent event,
                BalanceStatusNotification notification, Customer customer, BigDecimal availableBalanceAfterEvent,
                ApiUser merchant) {
        // An email for the personal account reports the personal money account's name.
        if (isEligibleForBalanceStatusNotification(customer, notification, event, availableBalanceAfterEvent, merchant)) {
            scheduleBalanceStatusNotification(availableBalanceAfterEvent, event, notification, customer,
                    customer.getPersonalMoneyAccount());
        }
    }

    private boolean isEligibleForBalanceStatusNotification(Customer customer, BalanceStatusNotification notification,
                                                           CustomerMoneyAccountEvent event,
                                                           BigDecimal availableBalanceAfterEvent, ApiUser merchant) {
        // Both tests compare against the same configured limit, so an email goes out only on the
        // event that crosses below it.
        BigDecimal balanceLimit = notification.getBalanceLimit();
        BigDecimal balanceChangeForMerchant = getBalanceChangeForMerchant(event, merchant);
        BigDecimal merchantTotalDebt = totalDebtBelongingToMerchant(customer, merchant);
        // Both tests must hold: below the limit now, and at or above it before. For example with
        // limit 50, available 40, no debt and change -20, 40 < 50 and 40 - (-20) = 60 >= 50, so an
        // email is sent; with change -5 the earlier balance was 45, already under, so none is
        // sent.
        return isUnderLimitAfterEvent(availableBalanceAfterEvent, merchantTotalDebt, balanceLimit)
                && justGoneUnderLimit(balanceChangeForMerchant,availableBalanceAfterEvent, merchantTotalDebt, balanceLimit);
    }

    private BigDecimal getBalanceChangeForMerchant(CustomerMoneyAccountEvent event, ApiUser merchant) {
        // For an event of another merchant that also moves the personal balance, the change used
        // is the negated personal amount; every other event uses its own balance change.
        if (event instanceof MerchantAccountEvent
                && !((MerchantAccountEvent) event).getMerchantAccount().equals(merchant)
                        && event instanceof PersonalBalanceChangeEvent) {
            return ((PersonalBalanceChangeEvent) event).getPersonalAmount().negate();
        }
        return event.getBalanceChange();
    }

    private BigDecimal totalDebtBelongingToMerchant(Customer customer, ApiUser merchant) {
        // With no merchant, as in the personal-only path, no debts are subtracted.
        if (merchant == null) {
            return BigDecimal.ZERO;
        }
        // Sums the amounts of debts whose transaction belongs to this merchant; no matching debts
        // give zero.
        return customer.getDebts().stream()
            .filter(debt -> debt.getTransaction().getMerchantAccount().equals(merchant))
            .map(Debt::getAmount)
            .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * The email shows the available balance after the event and the given account's name.
     */
    private void scheduleBalanceStatusNotification(BigDecimal availableBalanceAfterEvent,
                CustomerMoneyAccountEvent event, BalanceStatusNotification notification,
                Customer customer, MoneyAccount moneyAccount) {
        LOGGER.debug("Attempting to schedule balance status notification of the event with id [{}].",
                event.getId());
        // Rendering failures are recorded as incidents inside scheduleEmail, so the caller's loop
        // over virtual accounts keeps going.
        scheduleEmail(event.getId(), customer, notification, getBalanceStatusVariableMap(customer.getLookupKey(),
                moneyAccount, availableBalanceAfterEvent, getCurrency()));
    }

    private boolean isUnderLimitAfterEvent(BigDecimal balanceAfterEvent, BigDecimal totalDebt, BigDecimal balanceLimit) {
        // Strictly below: a balance exactly at the limit after debts does not count as under it.
        return balanceAfterEvent.subtract(totalDebt).compareTo(balanceLimit) < 0;
    }

    private boolean justGoneUnderLimit(BigDecimal balanceChange, BigDecimal availableBalanceAfterEvent,
                                       BigDecimal totalDebt, BigDecimal balanceLimit) {
        // Rebuilds the balance before the event by taking away the change; for example 40 after,
        // debt 10 and change -20 give 40 - 10 + 20 = 50, which is at the limit of 50 and so counts
        // as not yet under.
        return availableBalanceAfterEvent.subtract(totalDebt).subtract(balanceChange).compareTo(balanceLimit) >= 0;
    }

    /**
     * The sample "transaction" entry lets template validation resolve per-transaction fields used
     * inside the body's loops.
     */
    private Map<String, Object> extendedTemplateValidationMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("transaction", templateValidationObject());
        return map;
    }

    /**
     * Fixed test strings, zero amounts, the US locale and the current time; these are only for
     * validating templates and never go into a sent email.
     */
    private CustomerAccountEventModel templateValidationObject() {
        CustomerAccountEventModel model = new CustomerAccountEventModel(Locale.US, numberFormatter, moneyEventDescriber);
        model.setCustomerUsername("customer-test");
        model.setMerchantName("merchant-test");
        model.setAmount(BigDecimal.ZERO);
        model.setPersonalAmount(BigDecimal.ZERO);
        model.setVirtualAmount(BigDecimal.ZERO);
        model.setDate(DateTime.now());
        model.setDescription("description-test");
        return model;
    }

    private PaymentSchedulingPeriod updateSchedulingPeriod(PeriodicReport notification, SchedulingPeriodType periodType,
                                                Integer numberOfDaysPeriod, DayOfWeek dayOfWeek, Integer dayOfMonth,
                                                Month month) {
        // The period is validated before anything is deleted or changed, so bad input leaves the
        // stored period untouched.
        checkPeriod(periodType, numberOfDaysPeriod, dayOfWeek, dayOfMonth, month);
        PaymentSchedulingPeriod period = notification.getPeriod();
        // For example a stored weekly period with a MONTH request is deleted and a new monthly
        // period is built; a WEEK request only updates the weekday in place.
        if (periodTypeChanged(period, periodType)) {
            deleteIfNotNull(period);
            period = buildSchedulingPeriod(periodType, numberOfDaysPeriod, dayOfWeek, dayOfMonth, month);
        } else {
            updatePeriod(period, numberOfDaysPeriod, dayOfWeek, dayOfMonth, month);
        }
        return period;
    }

    private void deleteIfNotNull(PaymentSchedulingPeriod period) {
        if (period != null) {
            // The old period entity is deleted here; the new one is attached to the notification
            // later by the caller.
            notificationDao.delete(period);
        }
    }

    private PaymentSchedulingPeriod buildSchedulingPeriod(SchedulingPeriodType periodType,
                                            Integer numberOfDaysPeriod, DayOfWeek dayOfWeek, Integer dayOfMonth,
                                            Month month) {
        // Each type takes only the fields that checkPeriod required for it; END_OF_MONTH needs
        // none.
        switch (periodType) {
            case DAY:
                return SchedulingPeriodBuilder.dailyScheduling(numberOfDaysPeriod);
            case WEEK:
                return SchedulingPeriodBuilder.weeklyScheduling(dayOfWeek);
            case MONTH:
                return SchedulingPeriodBuilder.monthlyScheduling(dayOfMonth);
            case QUARTER:
                return SchedulingPeriodBuilder.quarterlyScheduling(dayOfMonth, month);
            case BIANNUAL:
                return SchedulingPeriodBuilder.biannuallyScheduling(dayOfMonth, month);
            case YEAR:
                return SchedulingPeriodBuilder.yearlyScheduling(dayOfMonth, month);
            case END_OF_MONTH:
                return SchedulingPeriodBuilder.endOfMonthScheduling();
            // Only reached for a type outside the seven listed, which checkPeriod already rejects
            // with the same exception.
            default:
                throw new IllegalInputException(String.format("Unknown period type [%s]", periodType),
                        ErrorMessageKey.INVALID_VALUE, periodType);
        }
    }

    private void checkPeriod(SchedulingPeriodType periodType, Integer numberOfDaysPeriod, DayOfWeek dayOfWeek,
                                Integer dayOfMonth, Month month) {
        // A null type is rejected before the switch, which would otherwise throw
        // NullPointerException.
        Validate.notNull(periodType, "'periodType' cannot be null");
        switch (periodType) {
            case DAY:
                // Null is checked before the comparison because unboxing a null Integer in "> 0"
                // would throw NullPointerException.
                Validate.notNull(numberOfDaysPeriod, "'numberOfDaysPeriod' cannot be null");
                Validate.isTrue(numberOfDaysPeriod > 0, ErrorMessageKey.INVALID_VALUE,
                        "'numberOfDaysPeriod' has to be higher than zero");
                break;
            case WEEK:
                Validate.notNull(dayOfWeek, "'dayOfWeek' cannot be null");
                break;
            case MONTH:
                Validate.notNull(dayOfMonth, "'dayOfMonth' cannot be null");
                // Only the lower bound of the day is checked here; each builder receives the value
                // as given.
                Validate.isTrue(dayOfMonth > 0, ErrorMessageKey.INVALID_VALUE,
                        "'dayOfMonth' has to be higher than zero");
                break;
            // Quarterly, biannual and yearly periods each need both a positive day of month and a
            // month.
            case QUARTER:
                Validate.notNull(dayOfMonth, "'dayOfMonth' cannot be null");
                Validate.isTrue(dayOfMonth > 0, ErrorMessageKey.INVALID_VALUE,
                        "'dayOfMonth' has to be higher than zero");
                Validate.notNull(month, "'month' cannot be null");
                break;
            case BIANNUAL:
                Validate.notNull(dayOfMonth, "'dayOfMonth' cannot be null");
                Validate.isTrue(dayOfMonth > 0, ErrorMessageKey.INVALID_VALUE,
                        "'dayOfMonth' has to be higher than zero");
                Validate.notNull(month, "'month' cannot be null");
                break;
            case YEAR:
                Validate.notNull(dayOfMonth, "'dayOfMonth' cannot be null");
                Validate.isTrue(dayOfMonth > 0, ErrorMessageKey.INVALID_VALUE,
                        "'dayOfMonth' has to be higher than zero");
                Validate.notNull(month, "'month' cannot be null");
                break;
            // An end-of-month period takes no parameters, so there is nothing to check.
            case END_OF_MONTH:
                break;
            default:
                throw new IllegalInputException(String.format("Unknown period type [%s]", periodType),
                        ErrorMessageKey.INVALID_VALUE, periodType);
        }
    }

    private boolean periodTypeChanged(PaymentSchedulingPeriod period, SchedulingPeriodType periodType) {
        // True when there is no stored period or when its class does not match the requested type,
        // which tells updateSchedulingPeriod to build a new entity rather than edit the old one.
        return (period == null
                || periodType == SchedulingPeriodType.DAY && !(period instanceof PaymentDaySchedulingPeriod)
                || periodType == SchedulingPeriodType.WEEK && !(period instanceof PaymentWeeklySchedulingPeriod)
                || periodType == SchedulingPeriodType.MONTH && !(period instanceof PaymentMonthlySchedulingPeriod)
                || periodType == SchedulingPeriodType.QUARTER && !(period instanceof PaymentQuarterlySchedulingPeriod)
                || periodType == SchedulingPeriodType.BIANNUAL && !(period instanceof PaymentBiannualSchedulingPeriod)
                || periodType == SchedulingPeriodType.YEAR && !(period instanceof PaymentYearlySchedulingPeriod)
                || periodType == SchedulingPeriodType.END_OF_MONTH && !(period instanceof PaymentEndOfMonthSchedulingPeriod));
    }

    private void updatePeriod(PaymentSchedulingPeriod period, Integer numberOfDaysPeriod, DayOfWeek dayOfWeek,
                                Integer dayOfMonth, Month month) {
        // Copies only the fields the period's own class uses; an end-of-month period matches no
        // branch and stays as it is.
        if (period instanceof PaymentDaySchedulingPeriod) {
            ((PaymentDaySchedulingPeriod) period).setNumberOfDays(numberOfDaysPeriod);
        } else if (period instanceof PaymentWeeklySchedulingPeriod) {
            ((PaymentWeeklySchedulingPeriod) period).setDayOfWeek(dayOfWeek);
        } else if (period instanceof PaymentMonthlySchedulingPeriod) {
            ((PaymentMonthlySchedulingPeriod) period).setDayOfMonth(dayOfMonth);
        } else if (period instanceof PaymentQuarterlySchedulingPeriod) {
            ((PaymentQuarterlySchedulingPeriod) period).setDayOfMonth(dayOfMonth);
            ((PaymentQuarterlySchedulingPeriod) period).setMonth(month);
        } else if (period instanceof PaymentBiannualSchedulingPeriod) {
            ((PaymentBiannualSchedulingPeriod) period).setDayOfMonth(dayOfMonth);
            ((PaymentBiannualSchedulingPeriod) period).setMonth(month);
        } else if (period instanceof PaymentYearlySchedulingPeriod) {
            ((PaymentYearlySchedulingPeriod) period).setDayOfMonth(dayOfMonth);
            ((PaymentYearlySchedulingPeriod) period).setMonth(month);
        }
    }

    private AccountStatementReport updateAccountStatement(NotificationState state, Locale locale,
            Recipient recipient, String administrationEmail, String sender, String subject, String body,
            SchedulingPeriodType periodType, Integer numberOfDaysPeriod, DayOfWeek dayOfWeek, Integer dayOfMonth,
            Month month, DateTime lastSentDate) {
        // Loads and changes the stored report but does not save it; the caller persists it and
        // replaces the trigger.
        AccountStatementReport notification = notificationDao.getAccountStatementNotification();
        updateEmailTemplate(sender, subject, body, notification.getTemplate());
        PaymentSchedulingPeriod schedulingPeriod = updateSchedulingPeriod(notification, periodType, numberOfDaysPeriod,
                dayOfWeek, dayOfMonth, month);
        setAccountStatementProperties(notification, state, locale, recipient, administrationEmail, schedulingPeriod,
                lastSentDate);
        return notification;
    }

    private void setAccountStatementProperties(AccountStatementReport notification, NotificationState state,
                                            Locale locale, Recipient recipient, String administrationEmail,
                                            PaymentSchedulingPeriod schedulingPeriod, DateTime lastSentDate) {
        // The period may be a new entity when the type changed, so it is set on the notification
        // even when only edited in place.
        notification.setPeriod(schedulingPeriod);
        notification.setEnabled(state == NotificationState.ENABLED);
        notification.setRecipient(recipient);
        notification.setAdministrationEmail(administrationEmail);
        // The caller's last sent date becomes the start of the next statement's event window.
        notification.setLastSentDate(lastSentDate);
        notification.setLocale(locale);
    }

    private TransactionHistoryReport updateTransactionHistory(NotificationState state, Locale locale,
            String administrationEmail, String sender, String subject, String body, SchedulingPeriodType periodType,
            Integer numberOfDaysPeriod, DayOfWeek dayOfWeek, Integer dayOfMonth, Month month, DateTime lastSentDate) {
        // Same steps as updateAccountStatement, except that there is no recipient to set.
        TransactionHistoryReport notification = notificationDao.getTransactionHistoryNotification();
        updateEmailTemplate(sender, subject, body, notification.getTemplate());
        PaymentSchedulingPeriod schedulingPeriod = updateSchedulingPeriod(notification, periodType, numberOfDaysPeriod,
                dayOfWeek, dayOfMonth, month);
        notification.setPeriod(schedulingPeriod);
        notification.setEnabled(state == NotificationState.ENABLED);
        notification.setAdministrationEmail(administrationEmail);
        // Sets the start of the next history window, as for the account statement.
        notification.setLastSentDate(lastSentDate);
        notification.setLocale(locale);
        return notification;
    }

    /**
     * Only the template object is changed; it is persisted when the owning notification is
     * updated.
     */
    private void updateEmailTemplate(String sender, String subject, String body, EmailTemplate template) {
        template.setBody(body);
        template.setSender(sender);
        template.setSubject(subject);
    }

    private void validateNotificationLicense() {
        // Fails with INSUFFICIENT_LICENSE when notifications are not covered by the license.
        Validate.isTrue(licenseService.canUseNotifications(), ErrorMessageKey.INSUFFICIENT_LICENSE, "Cannot use notifications. Insufficient license");
    }

    private void validateNotificationParameters(String administratorEmail, String sender, String subject) {
        // Uses the quota module's validator and its BLANK_ARGUMENT key rather than this module's
        // ones.
        com.bridalio.quota.util.Validate.notBlank(administratorEmail, com.bridalio.quota.shared.exception.ErrorMessageKey.BLANK_ARGUMENT,
                                            "parameter administrationEmail cannot be blank");
        com.bridalio.quota.util.Validate.notBlank(sender, com.bridalio.quota.shared.exception.ErrorMessageKey.BLANK_ARGUMENT,
                                            "parameter sender cannot be blank");
        com.bridalio.quota.util.Validate.notBlank(subject, com.bridalio.quota.shared.exception.ErrorMessageKey.BLANK_ARGUMENT,
                                            "parameter subject cannot be blank");
    }


    private void validateNotificationBodyTemplate(NotificationType type, String body, TemplateVariable[] variables, Map<String, Object> extendedMap) {
        // The type's string form serves as the template name in validation.
        TemplateValidationObject template = new TemplateValidationObject(type.toString(), body, variables, extendedMap);
        TemplateCheckUtil.checkTemplate(template);
    }

    private Map<String, Object> extendedQuotaTemplateValidationMap() {
        HashMap<String, Object> map = new HashMap<>();
        // The sample "quotaSubject" entry lets validation resolve fields of a quota subject in the
        // body.
        map.put("quotaSubject", templateQuotaValidationObject());
        return map;
    }

    private QuotaSubjectNotificationModel templateQuotaValidationObject() {
        // A sample model with fixed strings and zero counts, used only for validation.
        return new QuotaSubjectNotificationModel("1", "jedna", BigInteger.ZERO, BigInteger.ZERO);
    }

    private void scheduleEmail(Notification notification, Customer customer, String replacedBody) {
        // Saving the email is what scheduling means here; it is sent elsewhere from what emailDao
        // stores.
        Email email = new Email(notification.getTemplate().getSender(), notification.getAdministrationEmail(),
                        notification.getTemplate().getSubject(), replacedBody);
        // Only OWNER notifications set a customer recipient on the email; other recipients rely on
        // the addresses given to the constructor.
        if (notification.getRecipient() == Recipient.OWNER) {
            email.setRecipient(customer);
        }
        emailDao.save(email);
    }

    /**
     * Used for quota reset emails; a rendering failure is only logged, with no incident and no
     * exception.
     */
    private void scheduleEmail(QuotaNotification notification, Map<String, Object> mapOfVariables) {
        try {
            String replacedBody = replacePlaceholders(notification.getType(), notification.getBody(), mapOfVariables);
            QuotaEmail email = new QuotaEmail(notification.getSender(), notification.getAdministratorEmail(),
                            notification.getSubject(), replacedBody);
            emailDao.save(email);
        } catch (TemplateException | IOException e) {
            LOGGER.error("Exception: {}; Recipient: {}", e.getMessage(), notification.getRecipient());
        }
    }

    /**
     * Used for both quota threshold kinds; the owner guid and recipient email may be empty
     * strings.
     */
    private void scheduleEmail(Notification notification, String quotaOwnerGuid, String recipientEmail,
                                Map<String, Object> mapOfVariables) {
        try {
            String replacedBody = replacePlaceholders(notification.getType(), notification.getTemplate().getBody(), mapOfVariables);
            QuotaEmail email = new QuotaEmail(notification.getTemplate().getSender(), quotaOwnerGuid, recipientEmail,
                    notification.getAdministrationEmail(), notification.getTemplate().getSubject(), replacedBody);
            emailDao.save(email);
        } catch (TemplateException | IOException e) {
            LOGGER.error("Exception: {}; Recipient: {}", e.getMessage(), notification.getRecipient());
        }
    }

    /**
     * Model values go in unformatted and unescaped, including the collections of identifiers and
     * quota subjects.
     */
    private Map<String, Object> getQuotaResetVariableMap(QuotaResetNotificationModel model) {
        Map<String, Object> input = new HashMap<>();
        input.put("guid", model.getGuid());
        input.put("name", model.getName());
        input.put("limit", model.getLimit());
        input.put("identifiers", model.getIdentifiers());
        input.put("quotaSubjects", model.getQuotaSubjects());
        return input;
    }

    /**
     * Keys must match QuotaThresholdVariable, which updateQuotaThresholdNotification validates
     * bodies against.
     */
    private Map<String, Object> getQuotaThresholdVariableMap(QuotaThresholdNotificationModel model) {
        Map<String, Object> input = new HashMap<>();
        input.put("quotaName", model.getQuotaName());
        input.put("quotaThreshold", model.getQuotaThreshold());
        input.put("quotaRemaining", model.getQuotaRemaining());
        input.put("username", model.getUsername());
        return input;
    }

    private Map<String, Object> getQuotaThresholdOwnerVariableMap(QuotaThresholdNotificationModel model) {
        Map<String, Object> input = new HashMap<>();
        // Adds the owner's display name, which is empty when the model has no owner guid.
        input.put("quotaOwnerName", getUserName(model.getQuotaOwnerGuid()));
        input.put("quotaName", model.getQuotaName());
        input.put("quotaThreshold", model.getQuotaThreshold());
        input.put("quotaRemaining", model.getQuotaRemaining());
        input.put("username", model.getUsername());
        return input;
    }

    private String getUserName(String quotaOwnerGuid) {
        // A blank guid gives an empty name without calling user management.
        if (StringUtils.isBlank(quotaOwnerGuid)) {
            return "";
        }
        return userManagement.getUserById(quotaOwnerGuid).getDisplayName();
    }

    /**
     * Two overloads exist because Notification and QuotaNotification are separate types that both
     * expose isEnabled.
     */
    private boolean isAllowedToSendNotifications(Notification notification) {
        return licenseService.canUseNotifications() && notification.isEnabled();
    }

    private boolean isAllowedToSendNotifications(QuotaNotification notification) {
        return licenseService.canUseNotifications() && notification.isEnabled();
    }

    private Set<QuotaThresholdNotificationModel> getQuotaModelsOverThresholdForNotification(QuotaSubject quotaSubject,
                                                                                            QuotaOperationRequest selector) {
        Set<QuotaThresholdNotificationModel> quotasOverThresholdModels = new HashSet<>();
        // The selector is converted to quota identifiers, and QuotaUtil picks the subject's quotas
        // that match them.
        Set<QuotaIdentifier> identifiers = quotaIdentifierService.convertToQuotaIdentifiers(selector.getSelector());
        Set<Quota> quotas = QuotaUtil.findMatching(quotaSubject, identifiers);

        for (Quota quota : quotas) {
            // Quotas without thresholds enabled never produce a notification.
            if (!quota.isThresholdEnabled()) {
                continue;
            }
            QuotaConsumptionCounter counter = quotaEngineService.getCounter(quotaSubject, quota.getGuid());
            BigInteger consumption = counter.getConsumption();
            BigInteger increase = counter.getQuotaIncrease();
            BigInteger threshold = quota.getThreshold();
            // Remaining is the limit plus any increase minus consumption; for example 100 + 0 - 85
            // = 15.
            BigInteger remaining = quota.getValue().add(increase).subtract(consumption);
            // Consumption net of any increase must be strictly above the threshold; for example 85
            // > 80 is over, while exactly 80 is not.
            boolean isOverThreshold = consumption.subtract(increase).compareTo(threshold) > 0;
            // Takes away this operation's value to see whether the quota was already over before
            // it; for example 85 - 10 = 75 is not above 80, so this operation crossed the
            // threshold and a model is added, while at 95 the earlier 85 was already over and none
            // is added.
            boolean wasOverThresholdBefore = consumption.subtract(increase).subtract(selector.getValue()).compareTo(threshold) > 0;
            if (isOverThreshold && !wasOverThresholdBefore) {
                // Whether the subject is shared decides, in scheduleQuotaThresholdEmails, whether
                // the subject guid is used as the owner of the email.
                boolean sharedQuotaSubject = subjectAdministrationService.findSharedSubject(quotaSubject).isPresent();
                quotasOverThresholdModels.add(new QuotaThresholdNotificationModel(quotaSubject.getGuid(), quota,
                        threshold, remaining, quotaSubject.getName(), sharedQuotaSubject));
            }
        }
        return quotasOverThresholdModels;
    }

    private void scheduleQuotaThresholdEmails(QuotaThresholdNotification notification,
                                Set<QuotaThresholdNotificationModel> quotaModelsOverThreshold) {
        for (QuotaThresholdNotificationModel quotaModel : quotaModelsOverThreshold) {
            LOGGER.debug("Attempt to schedule a quota threshold notification for quota {}", quotaModel.getQuotaName());
            // An owner-addressed email is used only for OWNER recipients on subjects that are not
            // shared; otherwise the owner guid is empty.
            boolean sendToOwnerEmail = notification.getRecipient() == Recipient.OWNER && !quotaModel.isSharedQuotaSubject();
            String subject = sendToOwnerEmail ? quotaModel.getSubjectGuid() : "";
            // The recipient email is always empty here; only the guid, or nothing, identifies whom
            // to send to.
            scheduleEmail(notification, subject, "", getQuotaThresholdVariableMap(quotaModel));
            LOGGER.debug("Threshold notification for quota {} has been scheduled for sending.",
                    quotaModel.getQuotaName());
        }
    }

    private void scheduleQuotaThresholdOwnerEmails(QuotaThresholdOwnerNotification notification,
                                Set<QuotaThresholdNotificationModel> quotaModelsOverThreshold) {
        for (QuotaThresholdNotificationModel quotaModel : quotaModelsOverThreshold) {
            // Skipped only when both the owner email and the owner guid are blank; either one
            // alone is enough to produce an email.
            if (!StringUtils.isNotBlank(quotaModel.getQuotaOwnerEmail()) && !StringUtils.isNotBlank(quotaModel.getQuotaOwnerGuid())) {
                LOGGER.debug("Quota threshold owner is not specified for quota {}. No email has been generated.",
                            quotaModel.getQuotaName());
                continue;
            }
            LOGGER.debug("Attempt to schedule a quota threshold owner notification for quota {}",
                    quotaModel.getQuotaName());
            // Passes the owner guid and the owner email to the QuotaEmail together with the
            // variables for this quota.
            scheduleEmail(notification, quotaModel.getQuotaOwnerGuid(), quotaModel.getQuotaOwnerEmail(),
                    getQuotaThresholdOwnerVariableMap(quotaModel));
            LOGGER.debug("Quota threshold owner notification for quota {} has been scheduled for sending.",
                    quotaModel.getQuotaName());
        }
    }

    /**
     * Plain setter used for injection of the scheduler, since that field is not autowired.
     */
    public void setSchedulingService(SchedulingService schedulingService) {
        this.schedulingService = schedulingService;
    }

    /**
     * Marked as a mandatory property for Spring's required-property check; initialize reads this
     * value.
     */
    @Required
    public void setConversionService(ConversionService conversionService) {
        this.conversionService = conversionService;
    }
}
