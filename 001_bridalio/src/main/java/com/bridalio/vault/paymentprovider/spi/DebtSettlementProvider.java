package com.bridalio.vault.paymentprovider.spi;

/**
 * Debt settlement of an external payment system.
 */
public interface DebtSettlementProvider {
}
