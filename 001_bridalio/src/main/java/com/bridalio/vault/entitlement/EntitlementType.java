/*
 * Lists the entitlement kinds, each carrying the English text that getMessageId returns as its
 * LocalizedResource message id.
 */
package com.bridalio.vault.entitlement;

import com.bridalio.gettext.LocalizedResource;

public enum EntitlementType implements LocalizedResource {
	NONE("No access"),
	PAYMENT("Prepaid account"),
	QUOTA("Page quota"),
	UNLIMITED("Unlimited access");

	private String messageId;

	EntitlementType(String messageId) {
		this.messageId = messageId;
	}

	@Override
	public String getMessageId() {
		return messageId;
	}
}
