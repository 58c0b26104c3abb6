/*
 * Wraps a QuotaSubject and exposes only its guid, name and state, each read from the wrapped
 * object on every call.
 */
package com.bridalio.vault.web.admin.manage.subject.model;

import com.bridalio.quota.quotasubject.QuotaSubject;
import com.bridalio.quota.quotasubject.QuotaSubjectState;

public class QuotaSubjectModel {

    private QuotaSubject delegate;

    public QuotaSubjectModel(QuotaSubject delegate) {
        this.delegate = delegate;
    }

    public String getGuid() {
        return delegate.getGuid();
    }

    public String getName() {
        return delegate.getName();
    }

    public QuotaSubjectState getState() {
        return delegate.getState();
    }

}
