/*
 * Read-only view of a debt for admin pages; each getter reads through to the wrapped debt or its
 * transaction on every call, so nothing is copied.
 */
package com.bridalio.vault.web.admin.manage.customer.model;

import com.bridalio.vault.domain.Debt;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class CustomerDebtModel {
	private Debt delegate;

	public CustomerDebtModel(Debt delegate) {
		this.delegate = delegate;
	}

	public Long getId() {
		return delegate.getId();
	}

	/**
	 * Date and description come from the debt's transaction rather than the debt itself, so both
	 * getters need the transaction to be present.
	 */
	public DateTime getDate() {
		return delegate.getTransaction().getDate();
	}

	public String getDescription() {
		return delegate.getTransaction().getDescription();
	}

	public BigDecimal getAmount() {
		return delegate.getAmount();
	}

	public int getWriteOffAttempt() {
		return delegate.getWriteOffAttempt();
	}

	public DateTime getLastWriteOffAttemptTime() {
		return delegate.getLastWriteOffAttemptTime();
	}
}
