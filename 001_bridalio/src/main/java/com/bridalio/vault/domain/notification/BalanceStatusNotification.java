/*
 * Defines a notification that carries a balance limit beside the inherited template, enabled flag
 * and locale. Its rows are marked with the BALANCE_STATUS discriminator, and the limit is kept in
 * its own column.
 */
package com.bridalio.vault.domain.notification;

import java.math.BigDecimal;
import java.util.Locale;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("BALANCE_STATUS")
public class BalanceStatusNotification extends Notification {

    /**
     * Kept as a BigDecimal so the limit keeps its exact decimal value and scale. It stays null on
     * an instance built without the factory until setBalanceLimit is called.
     */
    @Column(name = "BALANCE_LIMIT")
    private BigDecimal balanceLimit;

    public static BalanceStatusNotification of(EmailTemplate template, BigDecimal balanceLimit, boolean enabled, Locale locale) {
        BalanceStatusNotification balanceStatusNotification = new BalanceStatusNotification();
        balanceStatusNotification.setTemplate(template);
        balanceStatusNotification.setBalanceLimit(balanceLimit);
        balanceStatusNotification.setEnabled(enabled);
        balanceStatusNotification.setLocale(locale);
        return balanceStatusNotification;
    }

    public BigDecimal getBalanceLimit() {
        return balanceLimit;
    }

    public void setBalanceLimit(BigDecimal balanceLimit) {
        this.balanceLimit = balanceLimit;
    }

}
