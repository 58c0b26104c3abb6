package com.bridalio.vault.domain.usermanagement;

public enum FindByCardNumberStatus {

    OK,

    /**
     * User is not found by card number.
     */
    FAILED,

    /**
     * Requested card has not been registered yet.
     */
    CARD_REGISTRATION_REQUIRED
}
