/*
 * Outcome of accepting or refusing an offline-logged income, or UNKNOWN.
 */
package com.bridalio.vault.domain.spm;

public enum OfflineProcessingInstructionResult {
    ACCEPT_OK, ACCEPT_FAILED, REFUSE_OK, REFUSE_FAILED, UNKNOWN
}
