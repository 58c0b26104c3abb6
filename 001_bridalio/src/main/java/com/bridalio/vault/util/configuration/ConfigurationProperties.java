/*
 * Declares the typed configuration keys that the vault code reads, with one public static final
 * constant per setting. Each constant comes from a ConfigurationProperty factory method, which
 * pairs a key string with a value type: String, BigDecimal, Integer, Long, Boolean, or an enum
 * class passed in. Callers name a constant instead of writing a raw key, so each key's spelling is
 * kept in one place and its type is carried by the generic parameter. Keys are grouped by a
 * leading prefix, such as cashDesk, refund, spm, mail or safeqAuthentication.
 */
package com.bridalio.vault.util.configuration;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationProperty;
import com.bridalio.vault.domain.TransactionOverdrawStrategy;
import com.bridalio.vault.domain.administration.RefundPeriodUnitType;
import com.bridalio.vault.domain.cashdesk.RoundingType;
import com.bridalio.vault.service.transaction.NumberOfRefunds;

import java.math.BigDecimal;

/**
 * Acts only as a holder for the constants, which are static and are read through the class name
 * without any instance.
 */
public class ConfigurationProperties {

    /**
     * The three template keys use a colon after "template", while every other key here separates
     * its parts with dots; a lookup has to use the exact spelling.
     */
    public static final ConfigurationProperty<String> WITHDRAWAL_RECEIPT_TEMPLATE = ConfigurationProperty
            .stringProperty("template:withdrawalReceipt");

    public static final ConfigurationProperty<String> DEPOSIT_RECEIPT_TEMPLATE = ConfigurationProperty
            .stringProperty("template:depositReceipt");

    public static final ConfigurationProperty<String> REFUND_RECEIPT_TEMPLATE = ConfigurationProperty
            .stringProperty("template:refundReceipt");

    /**
     * Declared as BigDecimal, so amounts are kept as exact decimals rather than binary floating
     * point.
     */
    public static final ConfigurationProperty<BigDecimal> SMALLEST_WITHDRAWABLE_AMOUNT = ConfigurationProperty
            .bigDecimalProperty("cashDesk.smallestWithdrawableAmount");

    /**
     * enumProperty is given the enum class as well as the key, which lets the stored text be
     * matched to a RoundingType constant.
     */
    public static final ConfigurationProperty<RoundingType> ROUNDING_TYPE = ConfigurationProperty
            .enumProperty("cashDesk.roundingType", RoundingType.class);

    /**
     * Kept as an Integer under its own key, separate from ROUNDING_TYPE above, although both sit
     * under the cashDesk prefix.
     */
    public static final ConfigurationProperty<Integer> FRACTION_DIGITS = ConfigurationProperty
            .integerProperty("cashDesk.fractionDigits");

    public static final ConfigurationProperty<Boolean> ALLOW_NEGATIVE_CASH_DESK_BALANCE = ConfigurationProperty
            .booleanProperty("cashDesk.allowNegativeCashDeskBalance");

    /**
     * The refund time limit is split over two keys: an integer count here and an enum unit in
     * ALLOWED_TIME_FOR_REFUND_TYPE below.
     */
    public static final ConfigurationProperty<Integer> ALLOWED_TIME_FOR_REFUND_VALUE =
            ConfigurationProperty.integerProperty("refund.allowedTimeForRefundValue");

    public static final ConfigurationProperty<RefundPeriodUnitType> ALLOWED_TIME_FOR_REFUND_TYPE
            = ConfigurationProperty.enumProperty("refund.allowedTimeForRefundType", RefundPeriodUnitType.class);

    /**
     * Typed with the NumberOfRefunds enum rather than an integer, so only that enum's constants
     * can be held.
     */
    public static final ConfigurationProperty<NumberOfRefunds> NUMBER_OF_ALLOWED_REFUNDS
            = ConfigurationProperty.enumProperty("refund.numberOfAllowedRefunds", NumberOfRefunds.class);

    /**
     * Both the initial and the maximum account balance are BigDecimal values under the
     * moneyAccount prefix.
     */
    public static final ConfigurationProperty<BigDecimal> INITIAL_ACCOUNT_BALANCE = ConfigurationProperty
            .bigDecimalProperty("moneyAccount.initialBalance");

    public static final ConfigurationProperty<BigDecimal> MAXIMUM_ACCOUNT_BALANCE = ConfigurationProperty
            .bigDecimalProperty("moneyAccount.maximumBalance");

    /**
     * The SPM port settings come in plain and SSL pairs, and each one is an Integer with its own
     * key.
     */
    public static final ConfigurationProperty<Integer> SPM_MANAGEMENT_PORT = ConfigurationProperty
            .integerProperty("spm.managementPort");

    public static final ConfigurationProperty<Integer> SPM_MANAGEMENT_PORT_SSL = ConfigurationProperty
            .integerProperty("spm.managementSslPort");

    public static final ConfigurationProperty<Integer> SPM_MAIN_PORT = ConfigurationProperty
            .integerProperty("spm.mainPort");

    public static final ConfigurationProperty<Integer> SPM_MAIN_PORT_SSL = ConfigurationProperty
            .integerProperty("spm.mainSslPort");

    public static final ConfigurationProperty<Boolean> SPM_SSL_ENABLED = ConfigurationProperty
            .booleanProperty("spm.sslEnabled");

    public static final ConfigurationProperty<String> SPM_PREFERRED_LANGUAGE = ConfigurationProperty
            .stringProperty("spm.preferredLanguage");

    /**
     * VAT is held as a BigDecimal, the same exact decimal type the amount settings use.
     */
    public static final ConfigurationProperty<BigDecimal> VAT = ConfigurationProperty
            .bigDecimalProperty("general.vat");

    public static final ConfigurationProperty<String> CURRENCY = ConfigurationProperty
            .stringProperty("general.currency");

    public static final ConfigurationProperty<TransactionOverdrawStrategy> TRANSACTION_OVERDRAW_STRATEGY =
            ConfigurationProperty.enumProperty("general.transactionOverdrawStrategy",
                    TransactionOverdrawStrategy.class);

    public static final ConfigurationProperty<Boolean> YPS_ACTIVATED =
            ConfigurationProperty.booleanProperty("general.ypsActivated");

    public static final ConfigurationProperty<Boolean> YQS_ACTIVATED =
            ConfigurationProperty.booleanProperty("general.yqsActivated");

    /**
     * The time unit is written into each key name: hours for reservations and days for open
     * deposits.
     */
    public static final ConfigurationProperty<Integer> RESERVATION_EXPIRATION_INTERVAL_HOURS =
            ConfigurationProperty.integerProperty("reservation.expirationIntervalInHours");

    public static final ConfigurationProperty<Integer> OPEN_DEPOSIT_EXPIRATION_INTERVAL_DAYS =
            ConfigurationProperty.integerProperty("openDeposit.expirationIntervalInDays");

    public static final ConfigurationProperty<Boolean> ON_DEMAND_PAYMENT_ACCOUNT_CREATION =
            ConfigurationProperty.booleanProperty("general.onDemandPaymentAccountCreation");

    /**
     * These group ids are Long values, unlike the Integer settings elsewhere in this class.
     */
    public static final ConfigurationProperty<Long> SAFEQ_AUTHENTICATION_CASH_DESK_OPERATOR_GROUP_ID =
            ConfigurationProperty.longProperty("safeqAuthentication.cashDeskOperatorGroupId");

    public static final ConfigurationProperty<Long> SAFEQ_AUTHENTICATION_ADMIN_GROUP_ID =
            ConfigurationProperty.longProperty("safeqAuthentication.adminGroupId");

    public static final ConfigurationProperty<Long> SAFEQ_AUTHENTICATION_USER_GROUP_ID =
            ConfigurationProperty.longProperty("safeqAuthentication.userGroupId");

    public static final ConfigurationProperty<String> MAIL_TRANSPORT_PROTOCOL =
            ConfigurationProperty.stringProperty("mail.transport.protocol");

    /**
     * The constant name says "address" but the key ends in "host", so searching for the key will
     * not find this name.
     */
    public static final ConfigurationProperty<String> MAIL_SERVER_ADDRESS =
            ConfigurationProperty.stringProperty("mail.server.host");

    /**
     * The mail port is read as a String, while the SPM ports above are Integer values.
     */
    public static final ConfigurationProperty<String> MAIL_SERVER_PORT =
            ConfigurationProperty.stringProperty("mail.server.port");

    /**
     * The auth flag, user and password share the "mail.server.auth" prefix, and the constant names
     * keep the "SEREVER" spelling as written.
     */
    public static final ConfigurationProperty<Boolean> MAIL_SEREVER_AUTH =
            ConfigurationProperty.booleanProperty("mail.server.auth");

    public static final ConfigurationProperty<String> MAIL_SEREVER_USERNAME =
            ConfigurationProperty.stringProperty("mail.server.auth.user");

    public static final ConfigurationProperty<String> MAIL_SEREVER_PASSWORD =
            ConfigurationProperty.stringProperty("mail.server.auth.password");

    /**
     * These two keys, and MAIL_SERVER_SMTP_ENABLED below, sit under "mail.smtp" rather than
     * "mail.server".
     */
    public static final ConfigurationProperty<Boolean> MAIL_SERVER_STARTTLS =
            ConfigurationProperty.booleanProperty("mail.smtp.starttls.enable");

    public static final ConfigurationProperty<Boolean> MAIL_SERVER_SMTP_QUITWAIT =
            ConfigurationProperty.booleanProperty("mail.smtp.quitwait.enable");

    public static final ConfigurationProperty<Boolean> MAIL_SERVER_SMTP_ENABLED =
            ConfigurationProperty.booleanProperty("mail.smtp.enabled");

    public static final ConfigurationProperty<String> EXTERNAL_PAYMENT_PROVIDER_NAME =
            ConfigurationProperty.stringProperty("external.provider.name");

    public static final ConfigurationProperty<String> EXTERNAL_PAYMENT_PROVIDER_ICON_URL =
            ConfigurationProperty.stringProperty("external.provider.iconUrl");

    /**
     * An Integer limit on invalid logins, kept under the apiUser prefix.
     */
    public static final ConfigurationProperty<Integer> MAX_INVALID_API_USER_LOGINS =
            ConfigurationProperty.integerProperty("apiUser.maxInvalidLogins");

    /**
     * An Integer length for voucher codes, kept under the voucher prefix.
     */
    public static final ConfigurationProperty<Integer> VOUCHER_CODE_LENGTH =
            ConfigurationProperty.integerProperty("voucher.codeLength");

    /**
     * An instance field set only by the constructor, separate from the static constants above.
     */
    private String value;

    /**
     * Being private, this constructor can only be called from inside this class.
     */
    private ConfigurationProperties(String value) {
        this.value = value;
    }

    /**
     * Returns the string passed to the constructor, unchanged.
     */
    public String getValue() {
        return value;
    }

}
