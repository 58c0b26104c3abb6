/*
 * Read-only value object carrying a quota's identifiers, limit, consumption, quota increase and
 * Joda reset date. It keeps consumption and quota increase apart, as QuotaConsumptionCounter does.
 * Every argument is stored as passed, including the identifier set.
 */
package com.bridalio.vault.engine.quota;

import java.math.BigInteger;
import java.util.Set;

import org.joda.time.DateTime;

public class QuotaInfo {
	private Set<String> identifiers;
	private BigInteger limit;
	private BigInteger consumption;
	private BigInteger quotaIncrease;
	private DateTime resetDate;
	
	public QuotaInfo(Set<String> identifiers, BigInteger limit, BigInteger consumption, BigInteger quotaIncrease, DateTime resetDate) {
		super();
		this.identifiers = identifiers;
		this.limit = limit;
		this.consumption = consumption;
		this.quotaIncrease = quotaIncrease;
		this.resetDate = resetDate;
	}
	
	public Set<String> getIdentifiers() {
		return identifiers;
	}
	public BigInteger getLimit() {
		return limit;
	}
	public BigInteger getConsumption() {
		return consumption;
	}
	public BigInteger getQuotaIncrease() {
		return quotaIncrease;
	}
	public DateTime getResetDate() {
		return resetDate;
	}
	
}
