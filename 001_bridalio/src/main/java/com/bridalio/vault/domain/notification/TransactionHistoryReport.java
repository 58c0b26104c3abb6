/*
 * Defines the transaction history kind of periodic report, told apart by its TRANSACTION_HISTORY
 * discriminator. Its scheduling and last-send tracking come from PeriodicReport.
 */
package com.bridalio.vault.domain.notification;

import java.util.Locale;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("TRANSACTION_HISTORY")
public class TransactionHistoryReport extends PeriodicReport {

    /**
     * Leaves lastSentDate and period unset, so they must be assigned separately.
     */
    public static TransactionHistoryReport of(EmailTemplate template, boolean enabled, Locale locale) {
        TransactionHistoryReport transactionHistoryReport = new TransactionHistoryReport();
        transactionHistoryReport.setTemplate(template);
        transactionHistoryReport.setEnabled(enabled);
        transactionHistoryReport.setLocale(locale);
        return transactionHistoryReport;
    }

}
