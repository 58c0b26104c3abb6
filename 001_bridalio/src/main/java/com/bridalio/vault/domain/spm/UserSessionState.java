/*
 * Lifecycle states of a UserSession, stored by constant name.
 */
package com.bridalio.vault.domain.spm;

public enum UserSessionState {
    CREATED, INITIALIZED, CLOSED
}
