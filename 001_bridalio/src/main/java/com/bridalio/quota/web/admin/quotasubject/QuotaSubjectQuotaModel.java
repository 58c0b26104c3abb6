/*
 * Adds three BigInteger amounts to the vault QuotaModel: remaining, consumed and increase. The
 * caller works them out; this class only exposes them through getters.
 */
package com.bridalio.quota.web.admin.quotasubject;

import com.bridalio.vault.quota.Quota;
import com.bridalio.vault.web.admin.manage.quota.model.QuotaModel;

import java.math.BigInteger;

public class QuotaSubjectQuotaModel extends QuotaModel {

	private BigInteger remaining;
	private BigInteger consumed;
	private BigInteger increase;

	/**
	 * The quota goes to QuotaModel, and the three amounts are stored as given without checks, so
	 * any of them may be null.
	 */
	public QuotaSubjectQuotaModel(Quota delegate, BigInteger remaining, BigInteger consumed, BigInteger increase) {
		super(delegate);
		this.remaining = remaining;
		this.consumed = consumed;
		this.increase = increase;
	}

	public BigInteger getRemaining() {
		return remaining;
	}

	public BigInteger getConsumed() {
		return consumed;
	}

	public BigInteger getIncrease() {
		return increase;
	}
}
