/*
 * Validates and stores payment-system settings, SMTP mail settings and external payment provider
 * details as individual properties in a shared ConfigurationService. The main update checks every
 * argument first and then writes each value with its own updateProperty call. It skips the cash
 * desk operator group when no id is given, and skips the refund period when refunds are set to
 * NONE. SMTP passwords go through SafeQEncryptor: they are encrypted and then encoded on write,
 * and decoded on read. A blank password is stored and returned as an empty string. Encryptor
 * exceptions are rethrown as InternalErrorException.
 */
package com.bridalio.vault.service.administration;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.domain.TransactionOverdrawStrategy;
import com.bridalio.vault.domain.administration.RefundPeriodUnitType;
import com.bridalio.vault.domain.notification.SMTPConfiguration;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.InternalErrorException;
import com.bridalio.vault.service.transaction.NumberOfRefunds;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.util.configuration.ConfigurationProperties;
import com.bridalio.vault.util.safeqencryptor.SafeQEncryptor;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class PaymentSystemConfigurationServiceImpl implements PaymentSystemConfigurationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PaymentSystemConfigurationServiceImpl.class);

    /**
     * Both collaborators are set only in the constructor and are not reassigned anywhere in this
     * class.
     */
    private ConfigurationService configurationService;
    private SafeQEncryptor safeQEncryptor;

    @Autowired
    public PaymentSystemConfigurationServiceImpl(ConfigurationService configurationService, SafeQEncryptor safeQEncryptor) {
        this.configurationService = configurationService;
        this.safeQEncryptor = safeQEncryptor;
    }

    @Override
    public void updateConfiguration(int fractionDigits, BigDecimal vat, BigDecimal initialAccountBalance, BigDecimal maximumAccountBalance, NumberOfRefunds numberOfRefunds,
                                    Integer refund, RefundPeriodUnitType refundUnitType, TransactionOverdrawStrategy overdrawStrategy,
                                    Long cashdeskOperatorGroupId, int reservationExpirationIntervalHours, int openDepositExpirationIntervalDays) {
        // This logs the requested values before validation, so rejected input still shows up at
        // debug level.
        LOGGER.debug("Attempting to change clearing system configuration to new values. [fractionDigits:{}, vat:{}, maximumAccountBalance:{}, "
                        + "numberOfRefunds:{}, refund:{}, refundUnitType:{}, overdrawStrategy:{}, cashdeskOperatorGroupId:{}, reservationExpirationIntervalHours:{}, openDepositExpirationIntervalDays:{}]",
                fractionDigits, vat, maximumAccountBalance, numberOfRefunds, refund, refundUnitType, overdrawStrategy, cashdeskOperatorGroupId, reservationExpirationIntervalHours, openDepositExpirationIntervalDays);
        // Validation runs before the first updateProperty call, so if it throws, none of the
        // properties below has been written yet.
        validateConfigurationParams(fractionDigits, vat, initialAccountBalance, maximumAccountBalance, numberOfRefunds, refund, refundUnitType, overdrawStrategy,
                reservationExpirationIntervalHours, openDepositExpirationIntervalDays);

        configurationService.updateProperty(ConfigurationProperties.FRACTION_DIGITS, fractionDigits);
        configurationService.updateProperty(ConfigurationProperties.VAT, vat);
        configurationService.updateProperty(ConfigurationProperties.NUMBER_OF_ALLOWED_REFUNDS, numberOfRefunds);

        configurationService.updateProperty(ConfigurationProperties.INITIAL_ACCOUNT_BALANCE, initialAccountBalance);
        configurationService.updateProperty(ConfigurationProperties.MAXIMUM_ACCOUNT_BALANCE, maximumAccountBalance);
        configurationService.updateProperty(ConfigurationProperties.TRANSACTION_OVERDRAW_STRATEGY, overdrawStrategy);

        // A null id leaves the stored group id as it was instead of clearing it.
        if (cashdeskOperatorGroupId != null) {
            configurationService.updateProperty(ConfigurationProperties.SAFEQ_AUTHENTICATION_CASH_DESK_OPERATOR_GROUP_ID, cashdeskOperatorGroupId);
        }

        // Validation lets refund and refundUnitType be null only when numberOfRefunds is NONE, and
        // this guard keeps those nulls from being written. For example, NONE with null period
        // arguments updates NUMBER_OF_ALLOWED_REFUNDS but keeps the previously stored refund
        // period.
        if (numberOfRefunds != NumberOfRefunds.NONE) {
            configurationService.updateProperty(ConfigurationProperties.ALLOWED_TIME_FOR_REFUND_VALUE, refund);
            configurationService.updateProperty(ConfigurationProperties.ALLOWED_TIME_FOR_REFUND_TYPE, refundUnitType);
        }

        configurationService.updateProperty(ConfigurationProperties.RESERVATION_EXPIRATION_INTERVAL_HOURS, reservationExpirationIntervalHours);
        configurationService.updateProperty(ConfigurationProperties.OPEN_DEPOSIT_EXPIRATION_INTERVAL_DAYS, openDepositExpirationIntervalDays);

        // This runs only after every updateProperty call above has returned.
        LOGGER.info("Changed clearing system configuration to new values. [fractionDigits:{}, vat:{}, initialAccountBalance:{}, " +
                "maximumAccountBalance:{}, refund:{}, refundUnitType:{}, overdrawStrategy:{}, cashdeskOperatorGroupId:{}]",
                fractionDigits, vat, initialAccountBalance, maximumAccountBalance, refund, refundUnitType, overdrawStrategy, cashdeskOperatorGroupId);
    }

    @Override
    public SMTPConfiguration getSmtpConfiguration() {
        // A new object is built on every call from the current property values, so later changes
        // to the properties are not reflected in an instance already returned.
        SMTPConfiguration smtpConfiguration = new SMTPConfiguration();

        smtpConfiguration.setSmtpEnabled(configurationService.getProperty(ConfigurationProperties.MAIL_SERVER_SMTP_ENABLED));
        smtpConfiguration.setQuit(configurationService.getProperty(ConfigurationProperties.MAIL_SERVER_SMTP_QUITWAIT));
        smtpConfiguration.setServerAddress(configurationService.getProperty(ConfigurationProperties.MAIL_SERVER_ADDRESS));
        smtpConfiguration.setServerPort(configurationService.getProperty(ConfigurationProperties.MAIL_SERVER_PORT));
        smtpConfiguration.setServerUsername(configurationService.getProperty(ConfigurationProperties.MAIL_SEREVER_USERNAME));
        // The stored value is the encoded ciphertext written by updateSmtpConfiguration, and it is
        // turned back into plain text here before it reaches the caller.
        smtpConfiguration.setServerPassword(decodePassword(configurationService.getProperty(ConfigurationProperties.MAIL_SEREVER_PASSWORD)));
        smtpConfiguration.setSmtpAuthentication(configurationService.getProperty(ConfigurationProperties.MAIL_SEREVER_AUTH));
        smtpConfiguration.setStartTLS(configurationService.getProperty(ConfigurationProperties.MAIL_SERVER_STARTTLS));
        smtpConfiguration.setTransportProtocol(configurationService.getProperty(ConfigurationProperties.MAIL_TRANSPORT_PROTOCOL));

        return smtpConfiguration;
    }

    @Override
    public void updateSmtpConfiguration(String transportProtocol, String serverAddress, String serverPort, boolean authentication, String serverUsername,
                                        String serverPassword, boolean startTLS, boolean quitWait, boolean smtpEnabled) {
        // Every SMTP property is written unconditionally with no validation, so a null or empty
        // argument replaces whatever was stored before.
        configurationService.updateProperty(ConfigurationProperties.MAIL_SERVER_SMTP_ENABLED, smtpEnabled);
        configurationService.updateProperty(ConfigurationProperties.MAIL_TRANSPORT_PROTOCOL, transportProtocol);
        configurationService.updateProperty(ConfigurationProperties.MAIL_SERVER_ADDRESS, serverAddress);
        configurationService.updateProperty(ConfigurationProperties.MAIL_SERVER_PORT, serverPort);
        configurationService.updateProperty(ConfigurationProperties.MAIL_SEREVER_AUTH, authentication);
        configurationService.updateProperty(ConfigurationProperties.MAIL_SEREVER_USERNAME, serverUsername);
        // Only the password is transformed before storage, and getSmtpConfiguration reverses this
        // through decodePassword.
        configurationService.updateProperty(ConfigurationProperties.MAIL_SEREVER_PASSWORD, encodePassword(serverPassword));
        configurationService.updateProperty(ConfigurationProperties.MAIL_SERVER_STARTTLS, startTLS);
        configurationService.updateProperty(ConfigurationProperties.MAIL_SERVER_SMTP_QUITWAIT, quitWait);
    }

    @Override
    public void updateExternalPaymentProviderConfiguration(String name, String iconUrl) {
        // Both values are stored as given, with no null or format check.
        configurationService.updateProperty(ConfigurationProperties.EXTERNAL_PAYMENT_PROVIDER_NAME, name);
        configurationService.updateProperty(ConfigurationProperties.EXTERNAL_PAYMENT_PROVIDER_ICON_URL, iconUrl);
    }

    /**
     * A null, empty or whitespace-only password is stored as an empty string, and decodePassword
     * maps that back to an empty string without calling the encryptor, so a blank password
     * survives a write and read unchanged.
     */
    private String encodePassword(String password) {
        if (StringUtils.isBlank(password)) {
            return "";
        }
        try {
            // Encryption comes first and encoding is applied to its result. decodePassword
            // reverses this with a single decode call, so the two methods must be changed
            // together.
            return safeQEncryptor.encode(safeQEncryptor.encrypt(password));
        } catch (GeneralSecurityException e) {
            // GeneralSecurityException is checked, so it is turned into the unchecked
            // InternalErrorException and the method signature stays free of throws clauses.
            throw new InternalErrorException("An error occurred during encoding of a password.");
        }
    }

    /**
     * Decodes the smtp password.
     *
     * @param password the encoded password
     * @return the decoded password
     */
    private String decodePassword(String password) {
        // This mirrors the blank check in encodePassword: a missing or whitespace-only stored
        // value returns an empty string instead of reaching the decoder.
        if (StringUtils.isBlank(password)) {
            return "";
        }
        try {
            // decode can fail with a security error or an encoding error, and both are reported as
            // the same InternalErrorException.
            return safeQEncryptor.decode(password);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new InternalErrorException("An error occurred during decoding of a password.");
        }
    }

    /**
     * Checks the arguments of updateConfiguration in one place. cashdeskOperatorGroupId is not
     * passed in because a null value for it is allowed.
     */
    private void validateConfigurationParams(int fractionDigits, BigDecimal vat, BigDecimal initialAccountBalance, BigDecimal maximumAccountBalance,
                                             NumberOfRefunds numberOfRefunds, Integer refund, RefundPeriodUnitType refundUnitType,
                                             TransactionOverdrawStrategy overdrawStrategy, int reservationExpirationIntervalHours, int openDepositExpirationIntervalDays) {

        // The bounds are inclusive: 0 and 20 pass, while -1 and 21 fail.
        Validate.isTrue(fractionDigits >= 0 && fractionDigits <= 20, ErrorMessageKey.INVALID_VALUE, "fractionDigit has to be in range from 0 to 20.");
        Validate.notNull(vat, "vat cannot be null");
        Validate.notNull(initialAccountBalance, "initialAccountBalance cannot be null");
        Validate.notNull(maximumAccountBalance, "maximumAccountBalance cannot be null");
        Validate.notNull(numberOfRefunds, "numberOfRefunds cannot be null");
        // This must stay after the null checks above, since compareTo on a null balance would
        // throw before the validation message is produced. compareTo ignores scale, so 100.00 and
        // 100 count as equal, and an initial balance equal to the maximum is accepted.
        Validate.isTrue(initialAccountBalance.compareTo(maximumAccountBalance) <= 0, ErrorMessageKey.MAXIMUM_INITIAL_BALANCE, "initial balance cannot be greater than maximum balance");
        // This encodes "refunds allowed implies a period value": NONE passes whatever refund is,
        // while any other value with a null refund fails.
        Validate.isTrue(numberOfRefunds == NumberOfRefunds.NONE || refund != null, ErrorMessageKey.INVALID_VALUE, "refund cannot be null for numberOfRefunds!=NONE");
        Validate.isTrue(numberOfRefunds == NumberOfRefunds.NONE || refundUnitType != null, ErrorMessageKey.INVALID_VALUE, "refundUnitType cannot be null for numberOfRefunds!=NONE");
        Validate.notNull(overdrawStrategy, "overdrawStrategy cannot be null");
        // Zero is accepted for both expiration intervals, and only negative values are rejected.
        Validate.isTrue(reservationExpirationIntervalHours >= 0, ErrorMessageKey.INVALID_VALUE, "reservationExpirationIntervalHours cannot be negative");
        Validate.isTrue(openDepositExpirationIntervalDays >= 0, ErrorMessageKey.INVALID_VALUE, "openDepositExpirationIntervalDays cannot be negative");
    }

}
