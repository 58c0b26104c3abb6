/*
 * Exposes application-wide settings: fraction digits, rounding mode and currency read from the
 * configuration service on each call, the server default time zone, and date and time style
 * patterns cut from the first two characters of an injected style string. The service must be set
 * through its required setter first.
 */
package com.bridalio.vault.util.configuration;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;

import java.math.RoundingMode;
import java.util.Currency;
import java.util.TimeZone;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.annotation.Value;

/**
 * Holds the main configuration settings for whole application in one location.
 */
public class ApplicationConfiguration {
    @Value("${datetime.style:MS}")
    private String dateTimeStyle;

    private ConfigurationService configuration;


    private boolean usedSafeQ6 = true;

    public boolean isUsedSafeQ6() {
        return usedSafeQ6;
    }


    public int getFractionDigits() {
        return configuration.getProperty(ConfigurationProperties.FRACTION_DIGITS);
    }

    public RoundingMode getRoundingMode() {
        return configuration.getProperty(ConfigurationProperties.ROUNDING_TYPE).getMode();
    }


    /**
     * Return application default time zone.
     *
     * @return server time zone
     */
    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * Return application default currency.
     *
     * @return default currency
     */
    public Currency getCurrency() {
        // The configured value must be an ISO 4217 code, or Currency.getInstance throws.
        return Currency.getInstance(configuration.getProperty(ConfigurationProperties.CURRENCY));
    }

    public String getTimeStylePattern() {
        // With the default style MS, this yields -S and the date pattern yields M-; a style
        // shorter than two characters makes charAt throw.
        return String.format("-%s", dateTimeStyle.charAt(1));
    }

    public String getDateStylePattern() {
        return String.format("%s-", dateTimeStyle.charAt(0));
    }

    @Required
    public void setConfiguration(ConfigurationService configuration) {
        this.configuration = configuration;
    }
    public void setUsedSafeQ6(boolean usedSafeQ6) {
        this.usedSafeQ6 = usedSafeQ6;
    }
}
