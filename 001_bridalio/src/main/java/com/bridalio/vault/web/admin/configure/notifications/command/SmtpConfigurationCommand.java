/*
 * Carries SMTP server settings as a mutable bean, filled either by the static of from an
 * SMTPConfiguration or through its setters. of copies all nine settings one to one, mapping
 * getters such as getServerAddress and isQuit onto the smtp-prefixed properties. Only the
 * transport protocol is constrained, so a command with an empty address, port or credentials still
 * passes validation.
 */
package com.bridalio.vault.web.admin.configure.notifications.command;

import com.bridalio.vault.domain.notification.SMTPConfiguration;

import org.hibernate.validator.constraints.NotEmpty;

public class SmtpConfigurationCommand {

	/**
	 * Primitive flags default to false, so a command built without of has SMTP, authentication,
	 * STARTTLS and quit all off.
	 */
	private boolean smtpEnabled;

	/**
	 * NotEmpty rejects null and the empty string but accepts a blank value such as a single space.
	 */
	@NotEmpty
	private String smtpTransportProtocol;

	private String smtpServerAddress;

	/**
	 * Kept as a String with no constraint, so a value like abc or 99999 passes validation of this
	 * command.
	 */
	private String smtpServerPort;

	private boolean smtpAuthentication;

	/**
	 * Username and password stay unconstrained even when smtpAuthentication is true; of copies the
	 * stored password into this field.
	 */
	private String smtpServerUsername;

	private String smtpServerPassword;

	private boolean smtpStartTLS;

	private boolean smtpQuit;

	/**
	 * Calls configuration's getters directly, so configuration itself must not be null. Null
	 * values inside it are copied through, and a null transport protocol then fails NotEmpty.
	 */
	public static SmtpConfigurationCommand of(SMTPConfiguration configuration) {
		SmtpConfigurationCommand command = new SmtpConfigurationCommand();
		command.setSmtpEnabled(configuration.isSmtpEnabled());
		command.setSmtpServerAddress(configuration.getServerAddress());
		command.setSmtpServerPort(configuration.getServerPort());
		command.setSmtpQuit(configuration.isQuit());
		command.setSmtpAuthentication(configuration.isSmtpAuthentication());
		command.setSmtpServerUsername(configuration.getServerUsername());
		command.setSmtpServerPassword(configuration.getServerPassword());
		command.setSmtpStartTLS(configuration.isStartTLS());
		command.setSmtpTransportProtocol(configuration.getTransportProtocol());
		return command;
	}

	public boolean isSmtpAuthentication() {
		return smtpAuthentication;
	}

	public void setSmtpAuthentication(boolean smtpAuthentication) {
		this.smtpAuthentication = smtpAuthentication;
	}

	public String getSmtpTransportProtocol() {
		return smtpTransportProtocol;
	}

	public void setSmtpTransportProtocol(String smtpTransportProtocol) {
		this.smtpTransportProtocol = smtpTransportProtocol;
	}

	public String getSmtpServerAddress() {
		return smtpServerAddress;
	}

	public void setSmtpServerAddress(String smtpServerAddress) {
		this.smtpServerAddress = smtpServerAddress;
	}

	public String getSmtpServerPort() {
		return smtpServerPort;
	}

	public void setSmtpServerPort(String smtpServerPort) {
		this.smtpServerPort = smtpServerPort;
	}

	public String getSmtpServerUsername() {
		return smtpServerUsername;
	}

	public void setSmtpServerUsername(String smtpServerUsername) {
		this.smtpServerUsername = smtpServerUsername;
	}

	public String getSmtpServerPassword() {
		return smtpServerPassword;
	}

	public void setSmtpServerPassword(String smtpServerPassword) {
		this.smtpServerPassword = smtpServerPassword;
	}

	public boolean isSmtpStartTLS() {
		return smtpStartTLS;
	}

	public void setSmtpStartTLS(boolean smtpStartTLS) {
		this.smtpStartTLS = smtpStartTLS;
	}

	public boolean isSmtpQuit() {
		return smtpQuit;
	}

	public void setSmtpQuit(boolean smtpQuit) {
		this.smtpQuit = smtpQuit;
	}

	public boolean isSmtpEnabled() {
		return smtpEnabled;
	}

	public void setSmtpEnabled(boolean smtpEnabled) {
		this.smtpEnabled = smtpEnabled;
	}

}
