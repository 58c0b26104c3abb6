/*
 * Holds a smallest withdrawable amount and rounding type, set through its one constructor. Unlike
 * the edit command, it carries no validation constraints and has no no-argument constructor.
 */
package com.bridalio.vault.web.admin.configure.cashdesk.model;

import com.bridalio.vault.domain.cashdesk.RoundingType;

import java.math.BigDecimal;

public class CashDeskConfigurationModel {
	private BigDecimal smallestWithdrawableAmount;
	private RoundingType roundingType;

	/**
	 * Nothing here checks the arguments, so a null amount or rounding type is stored as given.
	 */
	public CashDeskConfigurationModel(BigDecimal smallestWithdrawableAmount, RoundingType roundingType) {
		this.smallestWithdrawableAmount = smallestWithdrawableAmount;
		this.roundingType = roundingType;
	}

	public BigDecimal getSmallestWithdrawableAmount() {
		return smallestWithdrawableAmount;
	}

	public void setSmallestWithdrawableAmount(BigDecimal smallestWithdrawableAmount) {
		this.smallestWithdrawableAmount = smallestWithdrawableAmount;
	}

	public RoundingType getRoundingType() {
		return roundingType;
	}

	public void setRoundingType(RoundingType roundingType) {
		this.roundingType = roundingType;
	}
}
