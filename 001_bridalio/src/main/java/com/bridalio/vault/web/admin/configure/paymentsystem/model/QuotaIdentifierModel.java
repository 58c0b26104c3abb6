/*
 * Read-only view over a QuotaIdentifier. Guid, name and group are read from the wrapped object on
 * each call rather than stored here.
 */
package com.bridalio.vault.web.admin.configure.paymentsystem.model;

import com.bridalio.quota.system.quotaidentifier.QuotaIdentifier;

public class QuotaIdentifierModel {

	private QuotaIdentifier delegate;

	public QuotaIdentifierModel(QuotaIdentifier delegate) {
		this.delegate = delegate;
	}

	public String getGuid() {
		return delegate.getGuid();
	}

	public String getName() {
		return delegate.getName();
	}

	public String getGroup() {
		return delegate.getGroup();
	}
}
