/*
 * Entitlement kind stored under QUOTA that holds a list of quotas, linked by entitlement GUID and
 * quota GUID through the ENTITLEMENT_QUOTAS join table; of creates one with a fresh guid and the
 * matching type.
 */
package com.bridalio.vault.entitlement;

import static com.bridalio.quota.shared.GuidGenerator.generateGuid;

import com.bridalio.vault.quota.Quota;

import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

@Entity
@DiscriminatorValue("QUOTA")
public class QuotaEntitlement extends Entitlement {

	/**
	 * With no cascade declared, the quotas must already be persisted, for example loaded with the
	 * DAO's getQuotas, and one quota can be linked to several entitlements.
	 */
	@ManyToMany
	@JoinTable(
			name = "ENTITLEMENT_QUOTAS",
			joinColumns = @JoinColumn(
					name = "ENTITLEMENT_GUID", referencedColumnName = "GUID"
			),
			inverseJoinColumns = @JoinColumn(
					name = "QUOTA_GUID"
			)
	)
	private List<Quota> quotas;

	static Entitlement of(final String summary, final List<Quota> quotas) {
		final QuotaEntitlement entitlement = new QuotaEntitlement();
		entitlement.guid = generateGuid();
		entitlement.summary = summary;
		entitlement.quotas = quotas;
		entitlement.type = EntitlementType.QUOTA;
		return entitlement;
	}

	public List<Quota> getQuotas() {
		return quotas;
	}

	public void setQuotas(final List<Quota> quotas) {
		this.quotas = quotas;
	}
}
