/*
 * Who asked for a reservation to be cancelled; persisted by constant name.
 */
package com.bridalio.vault.domain.audit;

public enum ReservationCancellationRequester {
    API_USER,
    ADMIN,
    SYSTEM;
}
