/*
 * Shows one customer money account event in the history list. Id, date, type and balance change
 * are read from the event. The debt flag and description are supplied by the caller. A merchant
 * model is offered only for merchant events.
 */
package com.bridalio.vault.web.cashdesk.viewmodel;

import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.domain.audit.MerchantAccountEvent;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class CustomerHistoryModel {

    private CustomerMoneyAccountEvent delegate;
    private boolean inDebt;
    private String description;

    public CustomerHistoryModel(CustomerMoneyAccountEvent delegate, boolean inDebt, String description) {
        this.delegate = delegate;
        this.inDebt = inDebt;
        this.description = description;
    }

    public Long getId() {
        return delegate.getId();
    }

    public DateTime getDate() {
        return delegate.getDate();
    }

    public CustomerMoneyAccountEventType getType() {
        return delegate.getType();
    }

    public BigDecimal getBalanceChange() {
        return delegate.getBalanceChange();
    }

    public MerchantAccountModel getMerchant() {
        // Returns null both for events that are not merchant events and for merchant events with
        // no merchant account.
        if (delegate instanceof MerchantAccountEvent && ((MerchantAccountEvent) delegate).getMerchantAccount() != null) {
            // A new model is built on every call, not cached.
            return new MerchantAccountModel(((MerchantAccountEvent) delegate).getMerchantAccount());
        } else {
            return null;
        }
    }

    public String getDescription() {
        return description;
    }

    public boolean isInDebt() {
        return inDebt;
    }
}
