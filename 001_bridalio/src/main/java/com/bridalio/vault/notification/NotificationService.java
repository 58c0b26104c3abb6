package com.bridalio.vault.notification;

import com.bridalio.quota.notification.QuotaResetReport;
import com.bridalio.quota.quotasubject.QuotaSubject;
import com.bridalio.vault.domain.DayOfWeek;
import com.bridalio.vault.domain.Month;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.notification.AccountStatementReport;
import com.bridalio.vault.domain.notification.BalanceStatusNotification;
import com.bridalio.vault.domain.notification.NotificationState;
import com.bridalio.vault.domain.notification.QuotaThresholdNotification;
import com.bridalio.vault.domain.notification.QuotaThresholdOwnerNotification;
import com.bridalio.vault.domain.notification.Recipient;
import com.bridalio.vault.domain.notification.TransactionHistoryReport;
import com.bridalio.vault.domain.notification.TransactionNotification;
import com.bridalio.vault.domain.schedulingperiod.SchedulingPeriodType;
import com.bridalio.vault.engine.quota.QuotaOperationRequest;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Interface of notification service. It contains basic notification management
 * and scheduling operations
 * 
 */
public interface NotificationService {

	// ----- getters -----

	BalanceStatusNotification getBalanceStatusNotification();

	/**
	 * Takes no key, so a single TransactionNotification is exposed here.
	 */
	TransactionNotification getTransactionNotification();

	AccountStatementReport getAccountStatementNotification();

	TransactionHistoryReport getTransactionHistoryNotification();

	/**
	 * Returns a type from the quota package. Its update method takes a boolean flag where the
	 * others take a NotificationState.
	 */
	QuotaResetReport getQuotaResetNotification();

	QuotaThresholdNotification getQuotaThresholdNotification();
	
	/**
	 * The matching update method has no recipient or administration email, only state, sender,
	 * subject and body.
	 */
	QuotaThresholdOwnerNotification getQuotaThresholdOwnerNotification();

	// ----- setters -----

	/**
	 * Creates or updates stored BalanceStatusNotification with given values.
	 * 
	 * @param state
	 * @param locale
	 * @param recipient
	 * @param balanceLimit
	 * @param administrationEmail
	 * @param sender
	 * @param subject
	 * @param body
	 */
	void updateBalanceStatusNotification(NotificationState state, Locale locale, Recipient recipient, BigDecimal balanceLimit, String administrationEmail, String sender, String subject, String body);

	/**
	 * Creates or updates stored TransactionNotification with given values.
	 * 
	 * @param state
	 * @param locale
	 * @param recipient
	 * @param administrationEmail
	 * @param sender
	 * @param subject
	 * @param body
	 */
	void updateTransactionNotification(NotificationState state, Locale locale, Recipient recipient, String administrationEmail, String sender, String subject, String body);

	/**
	 * Creates or updates stored AccountStatementReport with given values.
	 * 
	 * @param state
	 * @param locale
	 * @param recipient
	 * @param administrationEmail
	 * @param sender
	 * @param subject
	 * @param body
	 * @param periodType
	 * @param numberOfDaysPeriod
	 * @param dayOfWeek
	 * @param dayOfMonth
	 * @param month
	 * @param lastSentDate
	 */
	void updateAccountStatementNotification(NotificationState state, Locale locale, Recipient recipient, String administrationEmail, String sender, String subject, String body, SchedulingPeriodType periodType, Integer numberOfDaysPeriod,
			DayOfWeek dayOfWeek, Integer dayOfMonth, Month month, DateTime lastSentDate);

	/**
	 * Creates or updates stored TransactionHistoryReport with given values.
	 * 
	 * @param state
	 * @param locale
	 * @param administrationEmail
	 * @param sender
	 * @param subject
	 * @param body
	 * @param periodType
	 * @param numberOfDaysPeriod
	 * @param dayOfWeek
	 * @param dayOfMonth
	 * @param month
	 * @param lastSentDate
	 */
	void updateTransactionHistoryNotification(NotificationState state, Locale locale, String administrationEmail, String sender, String subject, String body, SchedulingPeriodType periodType, Integer numberOfDaysPeriod,
			DayOfWeek dayOfWeek, Integer dayOfMonth, Month month, DateTime lastSentDate);

	/**
	 * Creates or updates stored QuotaResetNotification with given values.
	 * 
	 * @param enabled
	 * @param administratorEmail
	 * @param sender
	 * @param subject
	 * @param body
	 */
	void updateQuotaResetNotification(boolean enabled, String administratorEmail, String sender, String subject, String body);
	
	/**
	 * Creates or updates stored QuotaThresholdNotification with given values.
	 * 
	 * @param state
	 * @param recipient
	 * @param administrationEmail
	 * @param sender
	 * @param subject
	 * @param body
	 */
	void updateQuotaThresholdNotification(NotificationState state, Recipient recipient, String administrationEmail, String sender, String subject, String body);
	
	/**
	 * Creates or updates stored QuotaThresholdOwnerNotification with given values.
	 * 
	 * @param state
	 * @param sender
	 * @param subject
	 * @param body
	 */
	void updateQuotaThresholdOwnerNotification(NotificationState state, String sender, String subject, String body);

	// ----- scheduling methods -----

	void scheduleBalanceStatusNotificationIfNeeded(CustomerMoneyAccountEvent event, Metadata metadata);

	/**
	 * Unlike the balance status variant, this takes no Metadata.
	 */
	void scheduleTransactionNotification(CustomerMoneyAccountEvent event);

	/**
	 * Takes no event. The schedule fields are supplied through updateAccountStatementNotification.
	 */
	void scheduleAccountStatementsNotifications(Metadata metadata);

	/**
	 * Takes no arguments, so anything it needs comes from the implementation's own state.
	 */
	void scheduleTransactionHistoryNotification();
	
	/**
	 * The quota is identified only by its guid string.
	 */
	void scheduleQuotaResetNotification(String quotaGuid);
	
	/**
	 * Both threshold variants take the same subject and request set. As a Set, requests that are
	 * equal count once.
	 */
	void scheduleQuotaThresholdNotification(QuotaSubject quotaSubject, Set<QuotaOperationRequest> requests);
	
	void scheduleQuotaThresholdOwnerNotification(QuotaSubject quotaSubject, Set<QuotaOperationRequest> requests);
}
