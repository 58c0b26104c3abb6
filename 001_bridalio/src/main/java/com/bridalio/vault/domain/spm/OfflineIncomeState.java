/*
 * Whether an offline-logged income was only inserted or already processed.
 */
package com.bridalio.vault.domain.spm;

public enum OfflineIncomeState {
    INSERTED, PROCESSED
}
