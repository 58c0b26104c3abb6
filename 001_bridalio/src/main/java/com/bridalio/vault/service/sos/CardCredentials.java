/*
 * Immutable wrapper for a single card string, set at construction time.
 */
package com.bridalio.vault.service.sos;

public class CardCredentials {
    private final String card;

    public CardCredentials(String card) {
        this.card = card;
    }

    public String getCard() {
        return card;
    }
}
