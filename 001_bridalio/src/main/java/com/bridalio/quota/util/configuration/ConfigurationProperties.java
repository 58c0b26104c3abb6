/*
 * Holds typed keys for the application's configuration settings: the mail transport and server,
 * the SMTP options and the license. Each constant pairs a key string with its value type through a
 * ConfigurationProperty factory, so readers get String, Integer or Boolean values.
 */
package com.bridalio.quota.util.configuration;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationProperty;

/**
 * All the configuration properties of the application.
 */
public class ConfigurationProperties {

    public static final ConfigurationProperty<String> MAIL_TRANSPORT_PROTOCOL = ConfigurationProperty.stringProperty("mail.transport.protocol");
    /**
     * The key is mail.server.host, which differs from the constant name, so lookups must use this
     * constant rather than a key built from the name.
     */
    public static final ConfigurationProperty<String> MAIL_SERVER_ADDRESS = ConfigurationProperty.stringProperty("mail.server.host");
    public static final ConfigurationProperty<Integer> MAIL_SERVER_PORT = ConfigurationProperty.integerProperty("mail.server.port");
    public static final ConfigurationProperty<Boolean> MAIL_SERVER_AUTH = ConfigurationProperty.booleanProperty("mail.server.auth");
    public static final ConfigurationProperty<String> MAIL_SERVER_USERNAME = ConfigurationProperty.stringProperty("mail.server.auth.user");
    public static final ConfigurationProperty<String> MAIL_SERVER_PASSWORD = ConfigurationProperty.stringProperty("mail.server.auth.password");
    /**
     * These three keys use the mail.smtp prefix, unlike the mail.server keys above.
     */
    public static final ConfigurationProperty<Boolean> MAIL_SERVER_STARTTLS = ConfigurationProperty.booleanProperty("mail.smtp.starttls.enable");
    public static final ConfigurationProperty<Boolean> MAIL_SERVER_SMTP_QUITWAIT = ConfigurationProperty.booleanProperty("mail.smtp.quitwait.enable");
    public static final ConfigurationProperty<Boolean> MAIL_SERVER_SMTP_ENABLED = ConfigurationProperty.booleanProperty("mail.smtp.enabled");

    public static final ConfigurationProperty<String> LICENSE = ConfigurationProperty.stringProperty("general.license");

    private ConfigurationProperties() {
        //utility class with static methods should not be instantiable
    }

}
