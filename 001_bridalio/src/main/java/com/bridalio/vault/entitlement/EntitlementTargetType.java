/*
 * Separates personal from shared entitlement mappings, each with the message id for its label; the
 * DAO queries on SHARED to find a group's shared mapping.
 */
package com.bridalio.vault.entitlement;

import com.bridalio.gettext.LocalizedResource;

public enum EntitlementTargetType implements LocalizedResource {
	PERSONAL("Personal"),
	SHARED("Shared");

	private String messageId;

	EntitlementTargetType(String messageId) {
		this.messageId = messageId;
	}

	@Override
	public String getMessageId() {
		return messageId;
	}
}
