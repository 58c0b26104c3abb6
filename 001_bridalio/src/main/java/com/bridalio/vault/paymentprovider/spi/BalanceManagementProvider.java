package com.bridalio.vault.paymentprovider.spi;

/**
 * Balance management of an external payment system.
 */
public interface BalanceManagementProvider {

    /**
     * @return whether customers can deposit money through the payment system
     */
    boolean supportsDeposits();
}
