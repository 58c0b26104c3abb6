/*
 * Severity levels of an incident, each carrying the message id of its localized display name; the
 * entity stores the constant names.
 */
package com.bridalio.vault.incident;

import com.bridalio.gettext.L10n;
import com.bridalio.gettext.LocalizedResource;

public enum IncidentLevel implements LocalizedResource {

	WARN(L10n.messageId("Warning")), ERROR(L10n.messageId("Error")), INFO(L10n.messageId("Info"));

	private final String messageId;

	IncidentLevel(String messageId) {
		this.messageId = messageId;
	}

	@Override
	public String getMessageId() {
		return messageId;
	}
}
