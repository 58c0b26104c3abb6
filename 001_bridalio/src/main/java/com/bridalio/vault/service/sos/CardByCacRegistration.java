/*
 * Immutable pair of a card number and a card activation code, set once in the constructor and
 * exposed through getters without validation.
 */
package com.bridalio.vault.service.sos;

public class CardByCacRegistration {
    private final String cardNumber;
    private final String cardActivationCode;

    public CardByCacRegistration(String cardNumber, String cardActivationCode) {
        this.cardNumber = cardNumber;
        this.cardActivationCode = cardActivationCode;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardActivationCode() {
        return cardActivationCode;
    }
}
