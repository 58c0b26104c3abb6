/*
 * Status of a quota identifier, either enabled or marked as removed, each with a message id for
 * localized display.
 */
package com.bridalio.quota.system.quotaidentifier;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum QuotaIdentifierStatus implements LocalizedResource {

	/**
	 * The message id given here is what getMessageId returns for this constant.
	 */
	ENABLED(L10n.messageId("Enabled")),
	/** Marked as removed. */
	REMOVED(L10n.messageId("Removed"));

	private final String messageId;

	private QuotaIdentifierStatus(String messageId) {
		this.messageId = messageId;
	}

	@Override
	public String getMessageId() {
		return this.messageId;
	}
}
