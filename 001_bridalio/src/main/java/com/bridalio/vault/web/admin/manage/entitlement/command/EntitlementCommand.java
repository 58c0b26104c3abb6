/*
 * Holds the admin form fields for creating or editing an entitlement, which Spring binds from the
 * request and Bean Validation checks before any caller reads them back through the getters.
 * Summary, target type and type carry constraints. The balances and target type start with
 * defaults so an unbound form still has usable values.
 */
package com.bridalio.vault.web.admin.manage.entitlement.command;

import com.bridalio.vault.entitlement.EntitlementTargetType;
import com.bridalio.vault.entitlement.EntitlementType;

import java.math.BigDecimal;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

/**
 * Command for editing <code>Entitlement</code>.
 */
public class EntitlementCommand {

	/**
	 * Hibernate Validator's NotBlank rejects null, empty and whitespace-only text, so a summary of
	 * only spaces fails validation.
	 */
	@NotBlank
	private String summary;

	private boolean defaultEntitlement;

	/**
	 * Starts as PERSONAL, so a form that never sends this field still passes NotNull; the
	 * constraint only fails when null is bound explicitly.
	 */
	@NotNull
	private EntitlementTargetType targetType = EntitlementTargetType.PERSONAL;

	/**
	 * Unlike targetType, this has no default, so the form must supply a value or validation fails.
	 */
	@NotNull
	private EntitlementType type;

	private List<String> quotas;

	/**
	 * Both mapping fields are kept as one raw string each, with no splitting or trimming here.
	 */
	private String groupMappingValues;

	private String userMappingValues;

	/**
	 * Both balances default to zero rather than null, so readers get a number even when the field
	 * is left out; no relation between the two is checked here.
	 */
	private BigDecimal initialBalance = BigDecimal.ZERO;

	private BigDecimal minimumBalance = BigDecimal.ZERO;

	private List<Long> periodicRecharges;

	public String getGroupMappingValues() {
		return groupMappingValues;
	}

	public void setGroupMappingValues(final String groupMappingValues) {
		this.groupMappingValues = groupMappingValues;
	}

	public String getUserMappingValues() {
		return userMappingValues;
	}

	public void setUserMappingValues(final String userMappingValues) {
		this.userMappingValues = userMappingValues;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(final String summary) {
		this.summary = summary;
	}

	public EntitlementType getType() {
		return type;
	}

	public void setType(final EntitlementType type) {
		this.type = type;
	}

	public EntitlementTargetType getTargetType() {
		return targetType;
	}

	public void setTargetType(final EntitlementTargetType targetType) {
		this.targetType = targetType;
	}

	public List<String> getQuotas() {
		return quotas;
	}

	public void setQuotas(final List<String> quotas) {
		this.quotas = quotas;
	}

	public BigDecimal getInitialBalance() {
		return initialBalance;
	}

	public void setInitialBalance(final BigDecimal initialBalance) {
		this.initialBalance = initialBalance;
	}

	public BigDecimal getMinimumBalance() {
		return minimumBalance;
	}

	public void setMinimumBalance(final BigDecimal minimumBalance) {
		this.minimumBalance = minimumBalance;
	}

	public List<Long> getPeriodicRecharges() {
		return periodicRecharges;
	}

	public void setPeriodicRecharges(final List<Long> periodicRecharges) {
		this.periodicRecharges = periodicRecharges;
	}

	public boolean isDefaultEntitlement() {
		return defaultEntitlement;
	}

	public void setDefaultEntitlement(final boolean defaultEntitlement) {
		this.defaultEntitlement = defaultEntitlement;
	}
}
