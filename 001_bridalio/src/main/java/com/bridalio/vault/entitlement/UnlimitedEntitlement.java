/*
 * Entitlement kind stored under UNLIMITED with no fields beyond the base class; of creates one
 * with a generated guid and the given summary, setting type so getType works before any reload.
 */
package com.bridalio.vault.entitlement;

import static com.bridalio.quota.shared.GuidGenerator.generateGuid;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("UNLIMITED")
public class UnlimitedEntitlement extends Entitlement {
	static Entitlement of(final String summary) {
		final UnlimitedEntitlement entitlement = new UnlimitedEntitlement();
		entitlement.guid = generateGuid();
		entitlement.summary = summary;
		entitlement.type = EntitlementType.UNLIMITED;
		return entitlement;
	}
}
