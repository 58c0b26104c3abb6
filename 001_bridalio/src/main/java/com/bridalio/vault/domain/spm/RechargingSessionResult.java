/*
 * Outcome of a recharging session, with three distinct failure causes.
 */
package com.bridalio.vault.domain.spm;

public enum RechargingSessionResult {
    SESSION_OK, SESSION_FAILED, SESSION_FAILED_DEVICE, SESSION_FAILED_LOG
}
