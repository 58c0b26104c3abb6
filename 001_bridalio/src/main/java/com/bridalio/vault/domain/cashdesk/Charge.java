/*
 * Wraps a concluded transaction with the sum already refunded against it. It passes id, date,
 * amount and description straight through and decides whether more can be refunded.
 */
package com.bridalio.vault.domain.cashdesk;

import com.bridalio.vault.domain.audit.ConcludedTransaction;

import java.math.BigDecimal;

import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.DateTime;

/**
 * A concluded transaction of a customer as the cash desk offers it for refund, with what has been refunded so far.
 */
public class Charge {

    private final ConcludedTransaction transaction;
    private final BigDecimal amountAlreadyRefunded;

    public Charge(ConcludedTransaction transaction, BigDecimal amountAlreadyRefunded) {
        this.transaction = transaction;
        // A null refund total counts as zero.
        this.amountAlreadyRefunded = ObjectUtils.defaultIfNull(amountAlreadyRefunded, BigDecimal.ZERO);
    }

    public Long getId() {
        return transaction.getId();
    }

    public DateTime getDate() {
        return transaction.getDate();
    }

    public BigDecimal getAmount() {
        return transaction.getAmount();
    }

    public BigDecimal getAmountAlreadyRefunded() {
        return amountAlreadyRefunded;
    }

    public String getDetails() {
        return transaction.getDescription();
    }

    public boolean isRefundable() {
        // True while strictly less than the amount has been refunded: 60 of 100 gives true, 100 of
        // 100 gives false.
        return amountAlreadyRefunded.compareTo(getAmount()) < 0;
    }
}
