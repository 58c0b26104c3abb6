/*
 * Read-only view of a SharedSubject that exposes its GUID, its name and the state of its linked
 * quota subject.
 */
package com.bridalio.quota.web.admin.quotasubject;

import com.bridalio.quota.quotasubject.QuotaSubjectState;
import com.bridalio.vault.subject.SharedSubject;

public class SharedQuotaSubjectModel {

	private SharedSubject delegate;

	public SharedQuotaSubjectModel(SharedSubject delegate) {
		this.delegate = delegate;
	}

	public String getGuid() {
		return delegate.getGuid();
	}

	public String getName() {
		return delegate.getName();
	}

	/**
	 * Throws NullPointerException if getQuotaSubject() returns null.
	 */
	public QuotaSubjectState getState() {
		return delegate.getQuotaSubject().getState();
	}
}
