/*
 * Exposes cash desk settings to the web layer, reading each one on demand rather than caching it.
 * Currency, voucher code length and maximum balance come from the configuration service. Refund,
 * deposit and withdrawal flags also ask the payment services whether the feature is supported.
 * Early access follows the license service, and SSO use depends on an injected sign-on type
 * string. The three setters are marked required and the two services are autowired, so every
 * getter assumes all five are injected before it is called.
 */
package com.bridalio.vault.web.cashdesk;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.quota.system.license.LicenseService;
import com.bridalio.vault.service.paymentsystem.PersonalDepositAndWithdrawalService;
import com.bridalio.vault.service.paymentsystem.TransactionProcessingService;
import com.bridalio.vault.service.transaction.NumberOfRefunds;
import com.bridalio.vault.util.configuration.ConfigurationProperties;

import java.math.BigDecimal;
import java.util.Currency;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

public class CashDeskConfiguration {

    /**
     * Compared against the injected sign-on type; any other value, including a different case,
     * means SSO is not used.
     */
    private static final String SSO_SIGN_ON_TYPE = "sso-sign-on";

    private String signOnType;
    private ConfigurationService configuration;
    private LicenseService quotaLicenseService;

    @Autowired
    private TransactionProcessingService transactionProcessingService;
    @Autowired
    private PersonalDepositAndWithdrawalService depositAndWithdrawalService;

    public Currency getCurrency() {
        // Currency.getInstance takes an ISO 4217 code and throws IllegalArgumentException when the
        // configured value is not a known code.
        return Currency.getInstance(configuration.getProperty(ConfigurationProperties.CURRENCY));
    }

    public boolean isRefundingAllowed() {
        // Both conditions must hold: the processor supports refunds, and the configured number of
        // allowed refunds is not NONE.
        return transactionProcessingService.supportsRefunds()
                && configuration.getProperty(ConfigurationProperties.NUMBER_OF_ALLOWED_REFUNDS) != NumberOfRefunds.NONE;
    }

    public boolean isDepositAllowed() {
        return depositAndWithdrawalService.supportsDeposits();
    }

    public boolean isWithdrawalAllowed() {
        return depositAndWithdrawalService.supportsWithdrawals();
    }

    public boolean isSsoSignOnUsed() {
        // The literal is not on the left of equals, so this call needs signOnType to have been
        // set.
        return signOnType.equals(SSO_SIGN_ON_TYPE);
    }

    public Integer getVoucherCodeLength() {
        return configuration.getProperty(ConfigurationProperties.VOUCHER_CODE_LENGTH);
    }

    public boolean isEarlyAccessEnabled() {
        return quotaLicenseService.isActivated();
    }

    public BigDecimal getMaximumBalance() {
        return configuration.getProperty(ConfigurationProperties.MAXIMUM_ACCOUNT_BALANCE);
    }

    @Required
    public void setConfiguration(ConfigurationService configuration) {
        this.configuration = configuration;
    }

    @Required
    public void setQuotaLicenseService(LicenseService quotaLicenseService) {
        this.quotaLicenseService = quotaLicenseService;
    }

    @Required
    public void setSignOnType(String signOnType) {
        this.signOnType = signOnType;
    }
}
