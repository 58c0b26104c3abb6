/*
 * Holds the email and password entered during activation. The owning PayExFlowModel creates an
 * empty instance, and it is serialized together with that model.
 */
package com.bridalio.vault.web.customer.payex.model;

import java.io.Serializable;

/**
 * Payex model, contains all informations about PayEx - filled in payex
 * activation flow
 */
public class PayExModel implements Serializable {

    private String activationEmail;
    private String activationPassword;

    public String getActivationEmail() {
        return activationEmail;
    }

    public void setActivationEmail(String activationEmail) {
        this.activationEmail = activationEmail;
    }

    public String getActivationPassword() {
        return activationPassword;
    }

    public void setActivationPassword(String activationPassword) {
        this.activationPassword = activationPassword;
    }
}
