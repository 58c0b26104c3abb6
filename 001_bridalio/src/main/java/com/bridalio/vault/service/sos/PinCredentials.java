/*
 * Immutable wrapper holding a single PIN string set at construction.
 */
package com.bridalio.vault.service.sos;

public class PinCredentials {
    private final String pin;

    public PinCredentials(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }
}
