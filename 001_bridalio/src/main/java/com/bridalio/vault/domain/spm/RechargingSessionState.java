/*
 * Lifecycle states of a RechargingSession, stored by constant name.
 */
package com.bridalio.vault.domain.spm;

public enum RechargingSessionState {
    OPEN, CLOSED, DISCONNECTED
}
