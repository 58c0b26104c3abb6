/*
 * Overall result of an offline recharging session: clean or with errors.
 */
package com.bridalio.vault.domain.spm;

public enum OfflineRechargingSessionSummary {
    OK, WITH_ERRORS
}
