/*
 * Read-only view of a closure for admin pages. Each getter reads straight from the wrapped
 * closure: its id, its period, its final balance, its user type, and the name and id of its linked
 * spm.
 */
package com.bridalio.vault.web.admin.manage.spm.model;

import com.bridalio.vault.domain.spm.SpmClosure;
import com.bridalio.vault.domain.spm.UserType;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class SpmClosureModel {
    protected SpmClosure delegate;

    public SpmClosureModel(SpmClosure delegate) {
        this.delegate = delegate;
    }

    public String getSpm() {
        // A null name becomes an empty string, but a null spm would throw here and in getSpmId.
        return StringUtils.defaultString(delegate.getSpm().getName());
    }

    public Long getSpmId() {
        return delegate.getSpm().getId();
    }

    /**
     * Returns the closure's user type under the maintainer name.
     */
    public UserType getMaintainer() {
        return delegate.getUserType();
    }

    public Long getId() {
        return delegate.getId();
    }

    public DateTime getFromDate() {
        return delegate.getFromDate();
    }

    public DateTime getToDate() {
        return delegate.getToDate();
    }

    public BigDecimal getFinalBalance() {
        return delegate.getFinalBalance();
    }
}
