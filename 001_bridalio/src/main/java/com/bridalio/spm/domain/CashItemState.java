/*
 * Lists the three states a cash item can be set to.
 */
package com.bridalio.spm.domain;

public enum CashItemState {
    ENABLE,
    DISABLE,
    REFUSE
}
