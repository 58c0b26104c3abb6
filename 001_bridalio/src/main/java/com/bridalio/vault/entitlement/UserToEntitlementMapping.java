/*
 * Records which entitlement mapping applies to a user. The user id is the primary key, so each
 * user has at most one row, and a single mapping can be shared by many users. The DAO reads these
 * rows by user or by mapping and bulk-deletes them by mapping or by user id.
 */
package com.bridalio.vault.entitlement;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "USER_ENTITLEMENT_MAPPING")
public class UserToEntitlementMapping {

	@Id
	@Column(name = "USER_ID")
	private String userId;

	@OneToOne
	@JoinColumn(name = "ENTITLEMENT_MAPPING_ID", referencedColumnName = "ID")
	private EntitlementMapping entitlementMapping;

	/**
	 * JPA needs a no-argument constructor to build loaded rows; making it private keeps
	 * application code on the two-argument constructor.
	 */
	private UserToEntitlementMapping() {
	}

	public UserToEntitlementMapping(final String userId, final EntitlementMapping entitlementMapping) {
		this.userId = userId;
		this.entitlementMapping = entitlementMapping;
	}

	public String getUserId() {
		return userId;
	}

	public EntitlementMapping getEntitlementMapping() {
		return entitlementMapping;
	}

	public void setEntitlementMapping(EntitlementMapping entitlementMapping) {
		this.entitlementMapping = entitlementMapping;
	}
}
