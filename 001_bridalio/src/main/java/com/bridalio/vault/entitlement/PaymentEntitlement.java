/*
 * Entitlement kind stored under PAYMENT that adds an initial balance, a minimum balance and a list
 * of periodic recharges held in a many-to-many join table. of builds a new instance with a fresh
 * guid and the matching type, and the setters replace the balances or the recharge list
 * afterwards.
 */
package com.bridalio.vault.entitlement;

import static com.bridalio.quota.shared.GuidGenerator.generateGuid;

import com.bridalio.vault.domain.recharge.PeriodicRecharge;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

@Entity
@DiscriminatorValue("PAYMENT")
public class PaymentEntitlement extends Entitlement {

	@Column(name = "INITIAL_BALANCE")
	private BigDecimal initialBalance;

	@Column(name = "MINIMUM_BALANCE")
	private BigDecimal minimumBalance;

	/**
	 * Join rows pair this entitlement's GUID with a recharge ID. With no cascade declared, the
	 * recharges must already be persisted, and replacing the list through setRecharges rewrites
	 * these rows when the session flushes.
	 */
	@ManyToMany
	@JoinTable(
			name = "ENTITLEMENT_PERIODIC_RECHARGES",
			joinColumns = @JoinColumn(
					name = "ENTITLEMENT_GUID", referencedColumnName = "GUID"
			),
			inverseJoinColumns = @JoinColumn(
					name = "PERIODIC_RECHARGE_ID"
			)
	)
	private List<PeriodicRecharge> recharges;

	/**
	 * The recharges list is kept as the same reference that was passed in, so later changes to
	 * that list are visible through the entity.
	 */
	static Entitlement of(final String summary, final BigDecimal initialBalance, final BigDecimal minimumBalance,
						  final List<PeriodicRecharge> recharges) {
		final PaymentEntitlement entitlement = new PaymentEntitlement();
		entitlement.guid = generateGuid();
		entitlement.summary = summary;
		entitlement.minimumBalance = minimumBalance;
		entitlement.initialBalance = initialBalance;
		entitlement.recharges = recharges;
		entitlement.type = EntitlementType.PAYMENT;
		return entitlement;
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

	public List<PeriodicRecharge> getRecharges() {
		return recharges;
	}

	public void setRecharges(final List<PeriodicRecharge> recharges) {
		this.recharges = recharges;
	}

}
