/*
 * Read-only holder of the SMTP settings: an enable flag, transport protocol, host and port,
 * optional username-and-password authentication, STARTTLS and a quit flag. No constructor or
 * setter assigns the fields, so they are filled through reflection; otherwise they keep the Java
 * defaults of false, null and 0.
 */
package com.bridalio.quota.notification;

/**
 * Settings of the SMTP server the quota notification e-mails are sent through.
 */
public class SMTPConfiguration {

    private boolean smtpEnabled;
    private String transportProtocol;
    private String serverAddress;
    private int serverPort;
    private boolean smtpAuthentication;
    private String serverUsername;
    private String serverPassword;
    private boolean startTLS;
    private boolean quit;

    public boolean isSmtpEnabled() {
        return smtpEnabled;
    }

    public String getTransportProtocol() {
        return transportProtocol;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public int getServerPort() {
        return serverPort;
    }

    public boolean isSmtpAuthentication() {
        return smtpAuthentication;
    }

    public String getServerUsername() {
        return serverUsername;
    }

    public String getServerPassword() {
        return serverPassword;
    }

    public boolean isStartTLS() {
        return startTLS;
    }

    public boolean isQuit() {
        return quit;
    }
}
