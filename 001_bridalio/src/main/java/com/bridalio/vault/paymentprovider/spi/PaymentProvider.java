package com.bridalio.vault.paymentprovider.spi;

/**
 * The payment provider of an external payment system plugin.
 */
public interface PaymentProvider {
}
