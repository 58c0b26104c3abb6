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

	TransactionNotification getTransactionNotification();

	AccountStatementReport getAccountStatementNotification();

	TransactionHistoryReport getTransactionHistoryNotification();

	QuotaResetReport getQuotaResetNotification();

	QuotaThresholdNotification getQuotaThresholdNotification();
	
	QuotaThresholdOwnerNotification getQuotaThresholdOwnerNotification();

	// ----- setters -----

	/**
	 * Creates or updates stored BalanceStatusNotification with given values.
	 * 
	 * @param state
	 * @param locale
	 * @param recipient
	 * @param balance
	 * @param subject
	 * @param header
	 * @param footer
	 * @param text
	 */
	void updateBalanceStatusNotification(NotificationState state, Locale locale, Recipient recipient, BigDecimal balance, String subject, String header, String footer, String text);

	/**
	 * Creates or updates stored TransactionNotification with given values.
	 * 
	 * @param state
	 * @param locale
	 * @param recipient
	 * @param subject
	 * @param header
	 * @param footer
	 * @param text
	 */
	void updateTransactionNotification(NotificationState state, Locale locale, Recipient recipient, String subject, String header, String footer, String text);

	/**
	 * Creates or updates stored AccountStatementReport with given values.
	 * 
	 * @param state
	 * @param locale
	 * @param recipient
	 * @param subject
	 * @param header
	 * @param footer
	 * @param text
	 * @param periodType
	 * @param period
	 * @param dayOfWeek
	 * @param dayOfMonth
	 * @param monthOfYear
	 * @param from
	 */
	void updateAccountStatementNotification(NotificationState state, Locale locale, Recipient recipient, String subject, String header, String footer, String text, SchedulingPeriodType periodType, Integer period,
			DayOfWeek dayOfWeek, Integer dayOfMonth, Month monthOfYear, DateTime from);

	/**
	 * Creates or updates stored TransactionHistoryReport with given values.
	 * 
	 * @param state
	 * @param locale
	 * @param subject
	 * @param header
	 * @param footer
	 * @param text
	 * @param periodType
	 * @param period
	 * @param dayOfWeek
	 * @param dayOfMonth
	 * @param monthOfYear
	 * @param from
	 */
	void updateTransactionHistoryNotification(NotificationState state, Locale locale, String subject, String header, String footer, String text, SchedulingPeriodType periodType, Integer period,
			DayOfWeek dayOfWeek, Integer dayOfMonth, Month monthOfYear, DateTime from);

	/**
	 * Creates or updates stored QuotaResetNotification with given values.
	 * 
	 * @param enabled
	 * @param subject
	 * @param header
	 * @param footer
	 * @param text
	 */
	void updateQuotaResetNotification(boolean enabled, String subject, String header, String footer, String text);
	
	/**
	 * Creates or updates stored QuotaThresholdNotification with given values.
	 * 
	 * @param state
	 * @param recipient
	 * @param subject
	 * @param header
	 * @param footer
	 * @param text
	 */
	void updateQuotaThresholdNotification(NotificationState state, Recipient recipient, String subject, String header, String footer, String text);
	
	/**
	 * Creates or updates stored QuotaThresholdOwnerNotification with given values.
	 * 
	 * @param state
	 * @param subject
	 * @param header
	 * @param footer
	 */
	void updateQuotaThresholdOwnerNotification(NotificationState state, String subject, String header, String footer);

	// ----- scheduling methods -----

	void scheduleBalanceStatusNotificationIfNeeded(CustomerMoneyAccountEvent event, Metadata metadata);

	void scheduleTransactionNotification(CustomerMoneyAccountEvent event);

	void scheduleAccountStatementsNotifications(Metadata metadata);

	void scheduleTransactionHistoryNotification();
	
	void scheduleQuotaResetNotification(String quotaGuid);
	
	void scheduleQuotaThresholdNotification(QuotaSubject quotaSubject, Set<QuotaOperationRequest> requests);
	
	void scheduleQuotaThresholdOwnerNotification(QuotaSubject quotaSubject, Set<QuotaOperationRequest> requests);
}
