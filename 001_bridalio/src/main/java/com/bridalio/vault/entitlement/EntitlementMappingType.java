/*
 * Kinds of subject an entitlement mapping can point at, each carrying the message id used to look
 * up its localized label.
 */
package com.bridalio.vault.entitlement;

import com.bridalio.gettext.LocalizedResource;

public enum EntitlementMappingType implements LocalizedResource {
	USER("User"),
	GROUP("Cost center"),
	ROLE("Role");

	private String messageId;

	EntitlementMappingType(String messageId) {
		this.messageId = messageId;
	}

	@Override
	public String getMessageId() {
		return messageId;
	}
}
