/*
 * Defines a fixed set of seven constants naming the notification categories.
 */
package com.bridalio.vault.domain.notification;

public enum NotificationType {

    BALANCE_STATUS,

    TRANSACTION,

    ACCOUNT_STATEMENT,

    TRANSACTION_HISTORY,

    QUOTA_RESET,

    QUOTA_THRESHOLD,

    QUOTA_THRESHOLD_OWNER;

}
