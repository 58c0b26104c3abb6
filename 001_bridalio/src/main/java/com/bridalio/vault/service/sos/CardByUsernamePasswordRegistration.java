/*
 * Holds a card number, a username and a password in final fields set once by the constructor; the
 * class declares no accessors.
 */
package com.bridalio.vault.service.sos;

public class CardByUsernamePasswordRegistration {
    private final String cardNumber;
    private final String username;
    private final String password;

    public CardByUsernamePasswordRegistration(String cardNumber, String username, String password) {
        this.cardNumber = cardNumber;
        this.username = username;
        this.password = password;
    }
}
