/*
 * Lifecycle states of an Income, stored by name in SPM_INCOME.
 */
package com.bridalio.vault.domain.spm;

public enum IncomeState {
    CREATED, ACCEPTED, ACCEPT_FAILED, REFUSED, REFUSE_FAILED, ACCOUNTED, ACCOUNTED_OFFLINE, ERROR
}
