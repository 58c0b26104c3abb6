/*
 * Holds the editable settings of a quota threshold notification, shaped and validated like the
 * balance status command but with no balance limit or locale. The static of copies the
 * notification's administration address, recipient, and template sender, subject and body into a
 * new instance, and it maps the enabled flag to ENABLED or DISABLED.
 */
package com.bridalio.vault.web.admin.configure.notifications.command;

import com.bridalio.vault.domain.notification.NotificationState;
import com.bridalio.vault.domain.notification.QuotaThresholdNotification;
import com.bridalio.vault.domain.notification.Recipient;
import com.bridalio.vault.util.notification.QuotaThresholdVariable;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.NotEmpty;

public class QuotaThresholdCommand {

	@NotNull
	private NotificationState state;

	@NotNull
	private Recipient recipient;

	/**
	 * Email accepts null, so administrationEmail and sender may stay unset; state, recipient,
	 * subject and body are the required fields.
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
	 * No setter; it starts as a new array from values() with every QuotaThresholdVariable
	 * constant.
	 */
	private QuotaThresholdVariable[] variables = QuotaThresholdVariable.values();

	/**
	 * Dereferences getTemplate three times, so a notification without a template throws
	 * NullPointerException here.
	 */
	public static QuotaThresholdCommand of(QuotaThresholdNotification notification) {
		QuotaThresholdCommand command = new QuotaThresholdCommand();
		command.setAdministrationEmail(notification.getAdministrationEmail());
		command.setRecipient(notification.getRecipient());
		command.setState(notification.isEnabled() ? NotificationState.ENABLED : NotificationState.DISABLED);
		command.setSender(notification.getTemplate().getSender());
		command.setSubject(notification.getTemplate().getSubject());
		command.setBody(notification.getTemplate().getBody());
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

	public QuotaThresholdVariable[] getVariables() {
		return variables;
	}


}
