/*
 * Kind of inserted money, stored by name on each Income.
 */
package com.bridalio.vault.domain.spm;

public enum MoneyType {
    COIN, NOTE
}
