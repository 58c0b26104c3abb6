/*
 * Holds a card and a PIN in final fields; the class declares no getters.
 */
package com.bridalio.vault.service.sos;

public class CardAndPinCredentials {
    private final String card;
    private final String pin;

    public CardAndPinCredentials(String card, String pin) {
        this.card = card;
        this.pin = pin;
    }
}
