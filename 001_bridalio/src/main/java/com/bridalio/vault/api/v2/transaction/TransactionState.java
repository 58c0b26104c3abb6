package com.bridalio.vault.api.v2.transaction;

/**
 * The states a merchant may move an open transaction to.
 */
public enum TransactionState {
    SETTLED,
    CANCELLED
}
