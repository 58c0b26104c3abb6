/*
 * Entitlement kind stored with discriminator NONE that adds no fields; of builds a new instance
 * with a generated guid, the given summary and the matching type.
 */
package com.bridalio.vault.entitlement;

import static com.bridalio.quota.shared.GuidGenerator.generateGuid;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("NONE")
public class NoneEntitlement extends Entitlement {
	static Entitlement of(final String summary) {
		final NoneEntitlement entitlement = new NoneEntitlement();
		entitlement.guid = generateGuid();
		entitlement.summary = summary;
		entitlement.type = EntitlementType.NONE;
		return entitlement;
	}
}
