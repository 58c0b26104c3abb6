/*
 * Plain mutable holder of a credit amount, its text form and a currency code, filled through
 * setters with no checks or derivation between them.
 */
package com.bridalio.vault.domain.spm;

import java.math.BigDecimal;

/**
 * The credit of a user as an SPM shows it.
 */
public class CreditInfo {

    private BigDecimal credit;
    private String creditText;
    /**
     * A primitive int, so a code that was never set reads as 0 rather than null.
     */
    private int currencyIsoCode;

    public BigDecimal getCredit() {
        return credit;
    }

    public void setCredit(BigDecimal credit) {
        this.credit = credit;
    }

    public String getCreditText() {
        return creditText;
    }

    public void setCreditText(String creditText) {
        this.creditText = creditText;
    }

    public int getCurrencyIsoCode() {
        return currencyIsoCode;
    }

    public void setCurrencyIsoCode(int currencyIsoCode) {
        this.currencyIsoCode = currencyIsoCode;
    }
}
