/*
 * Form-backing object for editing SMTP settings: the of factory copies an SMTPConfiguration into
 * it field by field, and bean validation checks the values bound from the form. Only protocol,
 * address and port carry constraints; username and password may be empty even when authentication
 * is on.
 */
package com.bridalio.quota.web.admin.notification;

import com.bridalio.quota.notification.SMTPConfiguration;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Command used during modification of {@link SMTPConfiguration}
 */
public class SmtpConfigurationCommand {

    /**
     * Primitive flags default to false, so a form that omits one leaves it off.
     */
    private boolean smtpEnabled;

    @NotEmpty
    private String smtpTransportProtocol;

    @NotEmpty
    private String smtpServerAddress;

    @Min(1)
    @Max(65535)
    private int smtpServerPort;

    private boolean smtpAuthentication;

    /**
     * Not validated, so it may be null or empty whatever smtpAuthentication says.
     */
    private String smtpServerUsername;

    private String smtpServerPassword;

    private boolean smtpStartTLS;

    private boolean smtpQuit;

    /**
     * Each setter takes the matching getter of the configuration, including the server password,
     * so the form starts with the stored values; a null configuration throws NullPointerException
     * at the first getter.
     */
    public static SmtpConfigurationCommand of(SMTPConfiguration smtpConfiguration) {
        SmtpConfigurationCommand result = new SmtpConfigurationCommand();
        result.setSmtpEnabled(smtpConfiguration.isSmtpEnabled());
        result.setSmtpServerAddress(smtpConfiguration.getServerAddress());
        result.setSmtpServerPort(smtpConfiguration.getServerPort());
        result.setSmtpQuit(smtpConfiguration.isQuit());
        result.setSmtpAuthentication(smtpConfiguration.isSmtpAuthentication());
        result.setSmtpServerUsername(smtpConfiguration.getServerUsername());
        result.setSmtpServerPassword(smtpConfiguration.getServerPassword());
        result.setSmtpStartTLS(smtpConfiguration.isStartTLS());
        result.setSmtpTransportProtocol(smtpConfiguration.getTransportProtocol());
        return result;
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

    public int getSmtpServerPort() {
        return smtpServerPort;
    }

    public void setSmtpServerPort(int smtpServerPort) {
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
