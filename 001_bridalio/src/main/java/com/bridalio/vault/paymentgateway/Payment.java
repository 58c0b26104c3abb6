/*
 * Holds a gateway's report on one payment, read through getters: its state, the gateway's
 * transaction id and a description.
 */
package com.bridalio.vault.paymentgateway;

public class Payment {

    private PaymentState paymentState;
    private String transactionId;
    private String description;

    public PaymentState getPaymentState() {
        return paymentState;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getDescription() {
        return description;
    }

}
