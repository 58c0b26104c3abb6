/*
 * Two session event kinds, login and logout, with no further data.
 */
package com.bridalio.vault.domain.cashdesk;

public enum SessionEventType {
    LOGIN, LOGOUT
}
