/*
 * Holds the values an admin form submits when editing payment system settings, as a mutable bean
 * whose getters and setters only store and return fields. The Bean Validation annotations set the
 * accepted ranges, but they take effect only when a validator checks the object; the setters
 * themselves accept any value. Three fields carry no constraint at all.
 */
package com.bridalio.vault.web.admin.configure.paymentsystem.command;

import com.bridalio.vault.domain.TransactionOverdrawStrategy;
import com.bridalio.vault.domain.administration.RefundPeriodUnitType;
import com.bridalio.vault.domain.usermanagement.UserManagementType;
import com.bridalio.vault.service.transaction.NumberOfRefunds;

import java.math.BigDecimal;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

/**
 * Command for payment system configuration.
 */
public class EditPaymentConfigurationCommand {

	@NotNull
	@Min(value = 0, message = "min")
	@Max(value = 100, message = "max")
	private BigDecimal vat;

	@NotNull
	@Min(value = 0, message = "min")
	@Max(value = 9999999999L, message = "max")
	private BigDecimal initialAccountBalance;

	/**
	 * Nothing in this class requires initialAccountBalance to be at most this value; each field is
	 * checked only against its own bounds.
	 */
	@NotNull
	@Min(value = 0, message = "min")
	@Max(value = 9999999999L, message = "max")
	private BigDecimal maximumAccountBalance;

	/**
	 * As a primitive, this field can never be null, so an unset value stays 0, which already
	 * satisfies the 0 to 6 range.
	 */
	@NotNull
	@Min(value = 0, message = "min")
	@Max(value = 6, message = "max")
	private int fractionDigits;

	@NotNull
	private NumberOfRefunds numberOfRefunds;

	@NotNull
	@Min(value = 0, message = "min")
	private Integer refund;

	@NotNull
	private RefundPeriodUnitType refundUnitType;
	@NotNull
	private TransactionOverdrawStrategy overdrawStrategy;

	/**
	 * These three fields have no constraints and may remain null after validation passes.
	 */
	private UserManagementType userManagementType;
	private Long cashdeskOperatorGroupId;
	private Long adminGroupId;

	/**
	 * Any int is at most Integer.MAX_VALUE, so only the lower bound of 0 can actually fail here.
	 */
	@NotNull
	@Min(value = 0, message = "min")
	@Max(value = Integer.MAX_VALUE, message = "max")
	private int reservationExpirationIntervalHours;

	/**
	 * Same bounds as the reservation interval, counted in days instead of hours.
	 */
	@NotNull
	@Min(value = 0, message = "min")
	@Max(value = Integer.MAX_VALUE, message = "max")
	private int openDepositExpirationIntervalDays;

	public BigDecimal getVat() {
		return vat;
	}

	public void setVat(final BigDecimal vat) {
		this.vat = vat;
	}

	public BigDecimal getInitialAccountBalance() {
		return initialAccountBalance;
	}

	public void setInitialAccountBalance(final BigDecimal initialAccountBalance) {
		this.initialAccountBalance = initialAccountBalance;
	}

	public BigDecimal getMaximumAccountBalance() {
		return maximumAccountBalance;
	}

	public void setMaximumAccountBalance(final BigDecimal maximumAccountBalance) {
		this.maximumAccountBalance = maximumAccountBalance;
	}

	public NumberOfRefunds getNumberOfRefunds() {
		return numberOfRefunds;
	}

	public void setNumberOfRefunds(final NumberOfRefunds numberOfRefunds) {
		this.numberOfRefunds = numberOfRefunds;
	}

	public Integer getRefund() {
		return refund;
	}

	public void setRefund(final Integer refund) {
		this.refund = refund;
	}

	public RefundPeriodUnitType getRefundUnitType() {
		return refundUnitType;
	}

	public void setRefundUnitType(final RefundPeriodUnitType refundUnitType) {
		this.refundUnitType = refundUnitType;
	}

	public TransactionOverdrawStrategy getOverdrawStrategy() {
		return overdrawStrategy;
	}

	public void setOverdrawStrategy(final TransactionOverdrawStrategy overdrawStrategy) {
		this.overdrawStrategy = overdrawStrategy;
	}

	public UserManagementType getUserManagementType() {
		return userManagementType;
	}

	public void setUserManagementType(final UserManagementType userManagementType) {
		this.userManagementType = userManagementType;
	}

	public Long getCashdeskOperatorGroupId() {
		return cashdeskOperatorGroupId;
	}

	public void setCashdeskOperatorGroupId(final Long cashdeskOperatorGroupId) {
		this.cashdeskOperatorGroupId = cashdeskOperatorGroupId;
	}

	public Long getAdminGroupId() {
		return adminGroupId;
	}

	public void setAdminGroupId(final Long adminGroupId) {
		this.adminGroupId = adminGroupId;
	}

	public int getReservationExpirationIntervalHours() {
		return reservationExpirationIntervalHours;
	}

	public void setReservationExpirationIntervalHours(final int reservationExpirationIntervalHours) {
		this.reservationExpirationIntervalHours = reservationExpirationIntervalHours;
	}

	/**
	 * Unlike the other pairs, the setter comes before the getter; bean property lookup goes by
	 * name, not by declaration order.
	 */
	public void setOpenDepositExpirationIntervalDays(final int openDepositExpirationIntervalDays) {
		this.openDepositExpirationIntervalDays = openDepositExpirationIntervalDays;
	}

	public int getOpenDepositExpirationIntervalDays() {
		return openDepositExpirationIntervalDays;
	}

	public int getFractionDigits() {
		return fractionDigits;
	}

	public void setFractionDigits(final int fractionDigits) {
		this.fractionDigits = fractionDigits;
	}
}
