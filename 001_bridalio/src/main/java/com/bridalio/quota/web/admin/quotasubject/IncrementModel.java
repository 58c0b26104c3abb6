/*
 * Holds one BigInteger increment whose bean validation constraints limit it to the range 1 through
 * Long.MAX_VALUE.
 */
package com.bridalio.quota.web.admin.quotasubject;

import java.math.BigInteger;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

public class IncrementModel {

	/**
	 * A null increment passes both constraints; only a non-null value outside the range fails.
	 */
	@Min(1)
	@Max(Long.MAX_VALUE)
	private BigInteger increment;

	public BigInteger getIncrement() {
		return increment;
	}

	public void setIncrement(BigInteger increment) {
		this.increment = increment;
	}
}
