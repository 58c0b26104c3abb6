/*
 * Names the two kinds of money account, used as the TYPE discriminator.
 */
package com.bridalio.vault.domain;

public enum MoneyAccountType {

    VIRTUAL,
    PERSONAL;
}
