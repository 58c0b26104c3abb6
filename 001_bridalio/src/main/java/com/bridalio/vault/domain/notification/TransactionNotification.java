/*
 * Defines a non-periodic notification stored under the TRANSACTION discriminator. It extends
 * Notification directly, so it has no schedule and no last-send time.
 */
package com.bridalio.vault.domain.notification;

import java.util.Locale;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("TRANSACTION")
public class TransactionNotification extends Notification {

    /**
     * Returns a new, unsaved instance with its template, enabled flag and locale set.
     */
    public static TransactionNotification of(EmailTemplate template, boolean enabled, Locale locale) {
        TransactionNotification transactionNotification = new TransactionNotification();
        transactionNotification.setTemplate(template);
        transactionNotification.setEnabled(enabled);
        transactionNotification.setLocale(locale);
        return transactionNotification;
    }

}
