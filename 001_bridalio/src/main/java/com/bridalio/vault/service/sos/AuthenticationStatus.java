/*
 * Three possible outcomes an AuthenticationResult carries, including one requiring card
 * registration.
 */
package com.bridalio.vault.service.sos;

public enum AuthenticationStatus {
    ACCEPTED,
    DENIED,
    REQUIRED_CARD_REGISTRATION,
}
