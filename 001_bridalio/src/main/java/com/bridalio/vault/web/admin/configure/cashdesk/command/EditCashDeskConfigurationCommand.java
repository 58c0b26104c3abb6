/*
 * Carries the two cash desk settings an admin submits, with bean validation constraints: the
 * smallest withdrawable amount must be present and not below zero, and a rounding type is
 * required.
 */
package com.bridalio.vault.web.admin.configure.cashdesk.command;

import com.bridalio.vault.domain.cashdesk.RoundingType;

import java.math.BigDecimal;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

public class EditCashDeskConfigurationCommand {

	@NotNull
	@Min(value = 0, message = "min.value")
	private BigDecimal smallestWithdrawableAmount;

	@NotNull
	private RoundingType roundingType;

	public EditCashDeskConfigurationCommand() {
	}

	public EditCashDeskConfigurationCommand(BigDecimal smallestWithdrawableAmount, RoundingType roundingType) {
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
