/*
 * Stores every entitlement kind in the single ENTITLEMENT table; the DISCRIMINATOR column picks
 * the concrete subclass when a row is loaded and is also read back into the type field.
 */
package com.bridalio.vault.entitlement;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

@Entity
@Table(name = "ENTITLEMENT")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "DISCRIMINATOR")
public abstract class Entitlement {

	@Id
	protected String guid;

	@Column(name = "SUMMARY")
	protected String summary;

	/**
	 * The column is never written through this field, so each subclass factory sets type itself to
	 * make getType correct on a new, unsaved entity.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "DISCRIMINATOR", insertable = false, updatable = false)
	protected EntitlementType type;

	public String getGuid() {
		return guid;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(final String summary) {
		this.summary = summary;
	}

	public EntitlementType getType() {
		return this.type;
	}
}
