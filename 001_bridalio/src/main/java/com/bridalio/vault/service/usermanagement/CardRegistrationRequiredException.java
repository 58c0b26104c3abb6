/*
 * Exception for a card number that has no registration yet, carrying the registration methods that
 * can be offered.
 */
package com.bridalio.vault.service.usermanagement;

import com.bridalio.vault.domain.usermanagement.CardRegistrationMethod;
import com.bridalio.vault.exception.BusinessException;
import com.bridalio.vault.exception.ErrorMessageKey;

import java.util.Set;

public class CardRegistrationRequiredException extends BusinessException {
	private static final long serialVersionUID = 1L;

	private final Set<CardRegistrationMethod> methods;

	public CardRegistrationRequiredException(String cardNumber, Set<CardRegistrationMethod> methods) {
		super("Card number %s is not registered", ErrorMessageKey.CARD_REGISTRATION_REQUIRED, cardNumber);
		// The set is kept as given rather than copied, so later changes to the caller's set show
		// through getMethods.
		this.methods = methods;
	}

	public Set<CardRegistrationMethod> getMethods() {
		return methods;
	}
}
