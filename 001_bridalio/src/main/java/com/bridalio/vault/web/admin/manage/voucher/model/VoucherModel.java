/*
 * Wraps a Voucher for admin views, reading each property from it on every call instead of copying
 * it, so changes to the voucher show through.
 */
package com.bridalio.vault.web.admin.manage.voucher.model;

import com.bridalio.vault.voucher.Voucher;
import com.bridalio.vault.voucher.VoucherState;
import com.bridalio.vault.web.admin.manage.customer.model.CustomerModel;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class VoucherModel {

    private Voucher delegate;

    public VoucherModel(Voucher voucher) {
        delegate = voucher;
    }

    public Long getId() {
        return delegate.getId();
    }

    /**
     * Builds a fresh CustomerModel on each call from the redemption customer, and returns null
     * when the voucher has none.
     */
    public CustomerModel getCustomer() {
        if (delegate.getRedemptionCustomer() == null) {
            return null;
        }
        return new CustomerModel(delegate.getRedemptionCustomer(), null);
    }

    public BigDecimal getAmount() {
        return delegate.getAmount();
    }

    public String getCode() {
        return delegate.getCode();
    }

    public VoucherState getState() {
        return delegate.getState();
    }

    public DateTime getExpirationDate() {
        return delegate.getExpirationDate();
    }

    public DateTime getRedemptionDate() {
        return delegate.getRedemptionDate();
    }
}
