/*
 * Form-backing object for the quota reset notification settings. of() copies the enabled flag,
 * administrator address, sender, subject and body from a QuotaResetReport, and the setters take
 * the edited values back from the form. Bean validation checks the format of the two addresses and
 * requires a non-empty subject and body. The variables array lists the QuotaResetVariable
 * constants the form can offer.
 */
package com.bridalio.vault.web.admin.configure.notifications.command;

import com.bridalio.quota.notification.QuotaResetReport;
import com.bridalio.quota.notification.QuotaResetVariable;

import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.NotEmpty;

public class QuotaResetCommand {

	private boolean enabled;

	@Email
	private String administratorEmail;

	@Email
	private String sender;

	@NotEmpty
	private String subject;

	@NotEmpty
	private String body;

	/**
	 * Filled from QuotaResetVariable.values() when the object is built; there is no setter, and
	 * of() leaves it at this default.
	 */
	private QuotaResetVariable[] variables = QuotaResetVariable.values();

	/**
	 * Copies the five editable values one by one; nothing is validated here, because the
	 * constraints only apply when a validator runs on the command.
	 */
	public static QuotaResetCommand of(QuotaResetReport notification) {
		QuotaResetCommand command = new QuotaResetCommand();
		command.setEnabled(notification.isEnabled());
		command.setAdministratorEmail(notification.getAdministratorEmail());
		command.setSender(notification.getSender());
		command.setSubject(notification.getSubject());
		command.setBody(notification.getBody());
		return command;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getAdministratorEmail() {
		return administratorEmail;
	}

	public void setAdministratorEmail(String administratorEmail) {
		this.administratorEmail = administratorEmail;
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

	public QuotaResetVariable[] getVariables() {
		return variables;
	}
}
