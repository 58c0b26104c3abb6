/*
 * Holds the editable settings of a balance status notification as a mutable bean whose fields
 * carry Bean Validation constraints. The static factory of copies a BalanceStatusNotification into
 * a new instance. It flattens the template's sender, subject and body into top-level fields and
 * turns the enabled flag into a NotificationState.
 */
package com.bridalio.vault.web.admin.configure.notifications.command;

import com.bridalio.vault.domain.notification.BalanceStatusNotification;
import com.bridalio.vault.domain.notification.NotificationState;
import com.bridalio.vault.domain.notification.Recipient;
import com.bridalio.vault.util.notification.BalanceStatusVariable;

import java.math.BigDecimal;
import java.util.Locale;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.ObjectUtils;
import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.NotEmpty;

public class BalanceStatusCommand {

	/**
	 * Must be present and between 0 and 9999999999 inclusive: 10000000000 fails with message key
	 * max, -1 with key min, and null only fails NotNull.
	 */
	@NotNull
	@Min(value = 0, message = "min")
	@Max(value = 9999999999L, message = "max")
	private BigDecimal balanceLimit;

	@NotNull
	private NotificationState state;

	@NotNull
	private Recipient recipient;

	@NotNull
	private Locale locale;

	/**
	 * Email checks format only and accepts null, so this address and sender may be left unset,
	 * unlike subject and body, where NotEmpty rejects null and the empty string.
	 */
	@Email
	private String administrationEmail;

	@Email
	private String sender;

	@NotEmpty
	private String subject;

	@NotEmpty
	private String body;

	/**
	 * Has no setter; it starts as a new array from values() holding every BalanceStatusVariable
	 * constant, and getVariables returns that same array.
	 */
	private BalanceStatusVariable[] variables = BalanceStatusVariable.values();

	/**
	 * Calls getTemplate three times, so the template must not be null. A null locale becomes
	 * Locale.US, so every command built here satisfies the NotNull on locale; enabled true maps to
	 * ENABLED, false to DISABLED.
	 */
	public static BalanceStatusCommand of(BalanceStatusNotification notification) {
		BalanceStatusCommand command = new BalanceStatusCommand();
		command.setAdministrationEmail(notification.getAdministrationEmail());
		command.setBalanceLimit(notification.getBalanceLimit());
		command.setRecipient(notification.getRecipient());
		command.setState(notification.isEnabled() ? NotificationState.ENABLED : NotificationState.DISABLED);
		command.setSender(notification.getTemplate().getSender());
		command.setSubject(notification.getTemplate().getSubject());
		command.setBody(notification.getTemplate().getBody());
		command.setLocale(ObjectUtils.defaultIfNull(notification.getLocale(), Locale.US));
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

	public BigDecimal getBalanceLimit() {
		return balanceLimit;
	}

	public void setBalanceLimit(BigDecimal balanceLimit) {
		this.balanceLimit = balanceLimit;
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

	public BalanceStatusVariable[] getVariables() {
		return variables;
	}
}
