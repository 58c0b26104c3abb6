/*
 * Form-backing object for the owner-facing quota threshold notification. of() turns the
 * notification's boolean flag into a NotificationState and copies sender, subject and body from
 * its template. The form binds the edited values back through the setters and validates them with
 * bean validation. The variables array offers every QuotaThresholdOwnerVariable constant.
 */
package com.bridalio.vault.web.admin.configure.notifications.command;

import com.bridalio.vault.domain.notification.NotificationState;
import com.bridalio.vault.domain.notification.QuotaThresholdOwnerNotification;
import com.bridalio.vault.util.notification.QuotaThresholdOwnerVariable;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.NotEmpty;

public class QuotaThresholdOwnerCommand {

	/**
	 * Required on submit. A boolean would always hold a value, but this enum field can arrive as
	 * null and must be rejected.
	 */
	@NotNull
	private NotificationState state;

	@Email
	private String sender;

	@NotEmpty
	private String subject;

	@NotEmpty
	private String body;

	private QuotaThresholdOwnerVariable[] variables = QuotaThresholdOwnerVariable.values();

	public static QuotaThresholdOwnerCommand of(QuotaThresholdOwnerNotification notification) {
		QuotaThresholdOwnerCommand command = new QuotaThresholdOwnerCommand();
		// Maps true to ENABLED and false to DISABLED, so a command built here never holds a null
		// state.
		command.setState(notification.isEnabled() ? NotificationState.ENABLED : NotificationState.DISABLED);
		// Reads the sender, subject and body from notification.getTemplate(), so the template must
		// be non-null for this to work.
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

	public QuotaThresholdOwnerVariable[] getVariables() {
		return variables;
	}
}
