/*
 * Read-only view of one deposit event, reading account, date and amount from the wrapped event;
 * the closure detail view builds one per deposit.
 */
package com.bridalio.vault.web.admin.manage.spm.model;

import com.bridalio.vault.domain.spm.audit.SpmDepositEvent;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class SpmDepositModel {
    private SpmDepositEvent delegate;

    public SpmDepositModel(SpmDepositEvent delegate) {
        this.delegate = delegate;
    }

    public String getAccount() {
        // The account is the customer's name, and a null name is passed through as null.
        return delegate.getCustomer().getName();
    }

    public DateTime getDate() {
        return delegate.getDate();
    }

    public BigDecimal getAmount() {
        return delegate.getAmount();
    }

}
