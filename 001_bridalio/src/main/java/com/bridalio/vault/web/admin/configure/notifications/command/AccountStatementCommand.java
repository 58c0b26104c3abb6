/*
 * Holds the editable settings of an account statement notification. `of` copies a report's enabled
 * flag, recipient, locale, template text and last-sent date into a new command. It then checks
 * which concrete scheduling period subtype the report uses, records that as periodType, and fills
 * only the detail fields that subtype carries, leaving the rest null. The validation annotations
 * state which fields must be present and well formed. Each instance also carries two fixed arrays
 * of statement variables, one of non-transaction variables and one of transaction variables.
 */
package com.bridalio.vault.web.admin.configure.notifications.command;

import com.bridalio.vault.domain.DayOfWeek;
import com.bridalio.vault.domain.Month;
import com.bridalio.vault.domain.notification.AccountStatementReport;
import com.bridalio.vault.domain.notification.NotificationState;
import com.bridalio.vault.domain.notification.Recipient;
import com.bridalio.vault.domain.schedulingperiod.PaymentBiannualSchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentDaySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentEndOfMonthSchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentMonthlySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentQuarterlySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentSchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentWeeklySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentYearlySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.SchedulingPeriodType;
import com.bridalio.vault.util.notification.AccountStatementVariable;

import java.util.Locale;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.ObjectUtils;
import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.NotEmpty;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.springframework.format.annotation.DateTimeFormat;

public class AccountStatementCommand {
	@NotNull
	private NotificationState state;
	@DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
	private LocalDate lastSentDate;
	@NotNull
	private Recipient recipient;
	@NotNull
	private Locale locale;

	@Email
	private String administrationEmail;

	@Email
	private String sender;

	@NotEmpty
	private String subject;

	@NotEmpty
	private String body;

	/**
	 * DAY is only the default for a command built with the no-arg constructor. `of` always
	 * overwrites it with what getPeriodType returns, and that can be null.
	 */
	@NotNull
	private SchedulingPeriodType periodType = SchedulingPeriodType.DAY;

	/**
	 * Set only for day-based periods. The same pattern holds for dayOfWeek (weekly only), month
	 * (quarterly, biannual and yearly only) and dayOfMonth (those three plus monthly).
	 */
	private Integer numberOfDaysPeriod;

	private DayOfWeek dayOfWeek;

	private Month month;

	private Integer dayOfMonth;

	/**
	 * Both variable arrays are computed at construction and have no setters in this class, so
	 * binding form input cannot change them.
	 */
	private AccountStatementVariable[] nonTransactionVariables = AccountStatementVariable.nonTransactionVariables();

	private AccountStatementVariable[] transactionVariables = AccountStatementVariable.transactionVariables();

	public static AccountStatementCommand of(AccountStatementReport notification) {
		AccountStatementCommand command = new AccountStatementCommand();
		// Keeps only the date part of the report's last-sent value. getLastSentDateDateTime turns
		// it back into a timestamp.
		command.setLastSentDate((notification.getLastSentDate() != null) ? notification.getLastSentDate().toLocalDate() : null);
		command.setAdministrationEmail(notification.getAdministrationEmail());
		command.setRecipient(notification.getRecipient());
		// Maps the report's boolean enabled flag onto the two-valued state the form uses.
		command.setState(notification.isEnabled() ? NotificationState.ENABLED : NotificationState.DISABLED);
		// getTemplate() is dereferenced three times with no null check, so the report must have a
		// template.
		command.setSender(notification.getTemplate().getSender());
		command.setSubject(notification.getTemplate().getSubject());
		command.setBody(notification.getTemplate().getBody());
		// Falls back to Locale.US when the report has no locale, which keeps the @NotNull locale
		// constraint satisfied.
		command.setLocale(ObjectUtils.defaultIfNull(notification.getLocale(), Locale.US));
		// Runs last and overwrites the default periodType. A null or unrecognised period leaves
		// all five period fields null.
		setSchedulingPeriodFields(command, notification.getPeriod());
		return command;
	}

	public NotificationState getState() {
		return state;
	}

	public void setState(NotificationState state) {
		this.state = state;
	}

	public Recipient getRecipient() {
		return recipient;
	}

	public void setRecipient(Recipient recipient) {
		this.recipient = recipient;
	}

	public String getAdministrationEmail() {
		return administrationEmail;
	}

	public void setAdministrationEmail(String administrationEmail) {
		this.administrationEmail = administrationEmail;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public SchedulingPeriodType getPeriodType() {
		return periodType;
	}

	public void setPeriodType(SchedulingPeriodType periodType) {
		this.periodType = periodType;
	}

	public DayOfWeek getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(DayOfWeek dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public Month getMonth() {
		return month;
	}

	public void setMonth(Month month) {
		this.month = month;
	}

	public Integer getDayOfMonth() {
		return dayOfMonth;
	}

	public void setDayOfMonth(Integer dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public Integer getNumberOfDaysPeriod() {
		return numberOfDaysPeriod;
	}

	public void setNumberOfDaysPeriod(Integer numberOfDaysPeriod) {
		this.numberOfDaysPeriod = numberOfDaysPeriod;
	}

	public LocalDate getLastSentDate() {
		return lastSentDate;
	}

	public void setLastSentDate(LocalDate lastSentDate) {
		this.lastSentDate = lastSentDate;
	}

	/**
	 * Rebuilds a timestamp at the start of the stored day in UTC, whatever the server's default
	 * zone is. It returns null when no date was recorded.
	 */
	public DateTime getLastSentDateDateTime() {
		return (lastSentDate != null) ? lastSentDate.toDateTimeAtStartOfDay(DateTimeZone.UTC) : null;
	}

	public AccountStatementVariable[] getNonTransactionVariables() {
		return nonTransactionVariables;
	}

	public AccountStatementVariable[] getTransactionVariables() {
		return transactionVariables;
	}

	/**
	 * Sets every period field on each call. A helper that does not apply to the current subtype
	 * returns null, so values belonging to another period type are cleared rather than kept.
	 */
	private static void setSchedulingPeriodFields(AccountStatementCommand command, PaymentSchedulingPeriod period) {
		command.setPeriodType(command.getPeriodType(period));
		command.setNumberOfDaysPeriod(command.getNumberOfDays(period));
		command.setDayOfWeek(command.getDayOfWeek(period));
		command.setDayOfMonth(command.getDayOfMonth(period));
		command.setMonth(command.getMonth(period));
	}

	/**
	 * Tests each known subtype in turn and returns the type of the first match. A null period or
	 * an unlisted subtype yields null.
	 */
	private SchedulingPeriodType getPeriodType(PaymentSchedulingPeriod period) {
		if (period instanceof PaymentDaySchedulingPeriod) {
			return SchedulingPeriodType.DAY;
		}
		if (period instanceof PaymentWeeklySchedulingPeriod) {
			return SchedulingPeriodType.WEEK;
		}
		if (period instanceof PaymentMonthlySchedulingPeriod) {
			return SchedulingPeriodType.MONTH;
		}
		if (period instanceof PaymentQuarterlySchedulingPeriod) {
			return SchedulingPeriodType.QUARTER;
		}
		if (period instanceof PaymentBiannualSchedulingPeriod) {
			return SchedulingPeriodType.BIANNUAL;
		}
		if (period instanceof PaymentYearlySchedulingPeriod) {
			return SchedulingPeriodType.YEAR;
		}
		if (period instanceof PaymentEndOfMonthSchedulingPeriod){
			return SchedulingPeriodType.END_OF_MONTH;
		}
		return null;
	}

	/**
	 * Only a day period carries a day count; any other period gives null.
	 */
	private Integer getNumberOfDays(PaymentSchedulingPeriod period) {
		if (period instanceof PaymentDaySchedulingPeriod) {
			return ((PaymentDaySchedulingPeriod) period).getNumberOfDays();
		}
		return null;
	}

	private DayOfWeek getDayOfWeek(PaymentSchedulingPeriod period) {
		if (period instanceof PaymentWeeklySchedulingPeriod) {
			return ((PaymentWeeklySchedulingPeriod) period).getDayOfWeek();
		}
		return null;
	}

	/**
	 * Monthly, quarterly, biannual and yearly periods each carry a day of the month. Day, weekly
	 * and end-of-month periods give null.
	 */
	private Integer getDayOfMonth(PaymentSchedulingPeriod period) {
		if (period instanceof PaymentMonthlySchedulingPeriod) {
			return ((PaymentMonthlySchedulingPeriod) period).getDayOfMonth();
		}
		if (period instanceof PaymentQuarterlySchedulingPeriod) {
			return ((PaymentQuarterlySchedulingPeriod) period).getDayOfMonth();
		}
		if (period instanceof PaymentBiannualSchedulingPeriod) {
			return ((PaymentBiannualSchedulingPeriod) period).getDayOfMonth();
		}
		if (period instanceof PaymentYearlySchedulingPeriod) {
			return ((PaymentYearlySchedulingPeriod) period).getDayOfMonth();
		}
		return null;
	}

	/**
	 * Monthly periods are left out here: they have a day of month but no month. Only quarterly,
	 * biannual and yearly periods return one.
	 */
	private Month getMonth(PaymentSchedulingPeriod period) {
		if (period instanceof PaymentQuarterlySchedulingPeriod) {
			return ((PaymentQuarterlySchedulingPeriod) period).getMonth();
		}
		if (period instanceof PaymentBiannualSchedulingPeriod) {
			return ((PaymentBiannualSchedulingPeriod) period).getMonth();
		}
		if (period instanceof PaymentYearlySchedulingPeriod) {
			return ((PaymentYearlySchedulingPeriod) period).getMonth();
		}
		return null;
	}
}
