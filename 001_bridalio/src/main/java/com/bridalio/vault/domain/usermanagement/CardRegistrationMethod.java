/*
 * Lists the ways a card can be registered to a user.
 */
package com.bridalio.vault.domain.usermanagement;

public enum CardRegistrationMethod {

    LOGIN,

    CAC
}
