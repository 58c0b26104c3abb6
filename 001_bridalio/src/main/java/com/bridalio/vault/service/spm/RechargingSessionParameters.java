/*
 * Mutable holder for one int currency ISO code, filled either through the static of factory or the
 * setter.
 */
package com.bridalio.vault.service.spm;

public class RechargingSessionParameters {
    private int currencyIsoCode;

    public void setCurrencyIsoCode(int currencyIsoCode) {
        this.currencyIsoCode = currencyIsoCode;
    }

    public int getCurrencyIsoCode() {
        return currencyIsoCode;
    }

    /**
     * Same as constructing an instance and then calling setCurrencyIsoCode.
     */
    public static RechargingSessionParameters of(int currencyIsoCode) {
        RechargingSessionParameters rechargingSessionParameters = new RechargingSessionParameters();
        rechargingSessionParameters.setCurrencyIsoCode(currencyIsoCode);
        return rechargingSessionParameters;
    }
}
