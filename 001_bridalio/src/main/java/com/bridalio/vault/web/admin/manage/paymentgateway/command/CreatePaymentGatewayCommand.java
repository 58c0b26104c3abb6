/*
 * Form-backing object for creating a payment gateway. The name, URL and state are required. The
 * icon URL, terms text, show-terms flag and minimum deposit amount carry no constraints.
 * Validation happens only when a validator runs on the command; the class itself checks nothing.
 */
package com.bridalio.vault.web.admin.manage.paymentgateway.command;

import com.bridalio.vault.paymentgateway.PaymentGatewayState;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

public class CreatePaymentGatewayCommand {

    @NotBlank
    private String name;

    @NotBlank
    private String url;

    /**
     * Optional, and it is not checked for URL format.
     */
    private String iconUrl;

    @NotNull
    private PaymentGatewayState state;

    private String termsAndConditions;

    /**
     * A primitive that defaults to false when the form leaves it out. It is not tied to whether
     * termsAndConditions has any text.
     */
    private boolean showTermsAndConditions;

    /**
     * Has no constraint, so null, zero or a negative value all pass validation here.
     */
    private BigDecimal minimumDepositAmount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public PaymentGatewayState getState() {
        return state;
    }

    public void setState(PaymentGatewayState state) {
        this.state = state;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public void setTermsAndConditions(String termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public boolean isShowTermsAndConditions() {
        return showTermsAndConditions;
    }

    public void setShowTermsAndConditions(boolean showTermsAndConditions) {
        this.showTermsAndConditions = showTermsAndConditions;
    }

    public BigDecimal getMinimumDepositAmount() {
        return minimumDepositAmount;
    }

    public void setMinimumDepositAmount(BigDecimal minimumDepositAmount) {
        this.minimumDepositAmount = minimumDepositAmount;
    }
}
