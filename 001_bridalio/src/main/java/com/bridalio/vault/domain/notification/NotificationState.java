/*
 * Two-valued switch telling whether a notification is turned on or off.
 */
package com.bridalio.vault.domain.notification;

public enum NotificationState {

    ENABLED,

    DISABLED;

}
