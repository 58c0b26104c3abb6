/*
 * Exception for a card registration that failed, carrying one of two reasons so callers can branch
 * on the cause.
 */
package com.bridalio.vault.service.usermanagement;

import com.bridalio.vault.exception.BusinessException;
import com.bridalio.vault.exception.ErrorMessageKey;

public class CardRegistrationFailedException extends BusinessException {
	public enum Reason {
		DENIED, AUTHENTICATION_FAILED;
	}

	private Reason reason;

	public CardRegistrationFailedException(Reason reason) {
		// The reason's enum name is passed as the argument for the message's %s placeholder.
		super("Card registration failed, reason: %s", ErrorMessageKey.CARD_REGISTRATION_FAILED, reason.name());
		this.reason = reason;
	}

	public Reason getReason() {
		return reason;
	}
}
