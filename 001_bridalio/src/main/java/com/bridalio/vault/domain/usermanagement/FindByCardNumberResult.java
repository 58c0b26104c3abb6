/*
 * Carries the result of looking up a user by card number: a status, a user only when the status is
 * OK, and the registration methods offered when registration is required.
 */
package com.bridalio.vault.domain.usermanagement;

import java.util.EnumSet;

public class FindByCardNumberResult {

    private User user;

    private FindByCardNumberStatus status;

    private EnumSet<CardRegistrationMethod> cardRegistrationMethods = EnumSet.noneOf(CardRegistrationMethod.class);

    public static FindByCardNumberResult cardRegistrationRequired(CardRegistrationMethod... methods) {
        return new FindByCardNumberResult(null, FindByCardNumberStatus.CARD_REGISTRATION_REQUIRED, methods);
    }

    public static FindByCardNumberResult failed() {
        return new FindByCardNumberResult(null, FindByCardNumberStatus.FAILED);
    }

    public static FindByCardNumberResult forUser(User user) {
        return new FindByCardNumberResult(user, FindByCardNumberStatus.OK);
    }

    /**
     * Duplicate methods collapse in the EnumSet, so (LOGIN, LOGIN) stores only {LOGIN}. A null
     * element throws a NullPointerException.
     */
    private FindByCardNumberResult(User user, FindByCardNumberStatus status, CardRegistrationMethod... methods) {
        this.user = user;
        this.status = status;
        for (CardRegistrationMethod method : methods) {
            this.cardRegistrationMethods.add(method);
        }
    }

    public User getUser() {
        return user;
    }

    public FindByCardNumberStatus getStatus() {
        return status;
    }

    /**
     * This returns the stored set itself, so a caller that changes it alters this result.
     */
    public EnumSet<CardRegistrationMethod> getCardRegistrationMethods() {
        return cardRegistrationMethods;
    }
}
