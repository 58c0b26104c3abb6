/*
 * Defines the account statement kind of periodic report, stored under the ACCOUNT_STATEMENT
 * discriminator value, with a factory that fills its inherited notification fields.
 */
package com.bridalio.vault.domain.notification;

import java.util.Locale;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("ACCOUNT_STATEMENT")
public class AccountStatementReport extends PeriodicReport {

    /**
     * Leaves lastSentDate and period unset, so they must be assigned separately before the report
     * has a schedule.
     */
    public static AccountStatementReport of(EmailTemplate template, boolean enabled, Locale locale) {
        AccountStatementReport accountStatementNotification = new AccountStatementReport();
        accountStatementNotification.setTemplate(template);
        accountStatementNotification.setEnabled(enabled);
        accountStatementNotification.setLocale(locale);
        return accountStatementNotification;
    }

}
