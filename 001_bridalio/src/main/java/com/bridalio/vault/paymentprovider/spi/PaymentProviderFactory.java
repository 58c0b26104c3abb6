package com.bridalio.vault.paymentprovider.spi;

/**
 * Entry point of an external payment provider plugin: gives its providers.
 * Only the payment provider is mandatory; the others are {@code null} when the plugin does not implement them.
 */
public interface PaymentProviderFactory {

    PaymentProvider getPaymentProvider();

    BalanceManagementProvider getBalanceManagementProvider();

    DebtSettlementProvider getDebtSettlementProvider();
}
