/*
 * Describes one kind of cash item, such as a note or coin denomination, as a mutable bean with a
 * no-argument constructor and getter/setter pairs. SpmRechargingConfiguration holds a list of
 * these as the supported items. The bean validates nothing, and unset object fields stay null.
 */
package com.bridalio.spm.domain;

import com.bridalio.vault.domain.spm.MoneyType;

import java.math.BigDecimal;

public class CashDescriptor {

    /**
     * A primitive int, so it reads 0 until it is set.
     */
    private int id;
    /**
     * Held as an int, so the currency code is numeric rather than a letter code.
     */
    private int currencyIsoCode;
    /**
     * The denomination's amount as a BigDecimal, so that decimal amounts stay exact.
     */
    private BigDecimal value;
    /**
     * One of ENABLE, DISABLE or REFUSE, giving how this item is treated.
     */
    private CashItemState state;
    private MoneyType type;
    private String description;
    /**
     * This and the three validator fields below are free-form strings that describe the validator
     * the item applies to.
     */
    private String validatorManufacturer;
    private String validatorProductCode;
    private String validatorSwRevision;
    private String validatorCurrencyRevision;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setCurrencyIsoCode(int currencyIsoCode) {
        this.currencyIsoCode = currencyIsoCode;
    }

    public int getCurrencyIsoCode() {
        return currencyIsoCode;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setState(CashItemState state) {
        this.state = state;
    }

    public CashItemState getState() {
        return state;
    }

    public void setType(MoneyType type) {
        this.type = type;
    }

    public MoneyType getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setValidatorManufacturer(String validatorManufacturer) {
        this.validatorManufacturer = validatorManufacturer;
    }

    public String getValidatorManufacturer() {
        return validatorManufacturer;
    }

    public void setValidatorProductCode(String validatorProductCode) {
        this.validatorProductCode = validatorProductCode;
    }

    public String getValidatorProductCode() {
        return validatorProductCode;
    }

    public void setValidatorSwRevision(String validatorSwRevision) {
        this.validatorSwRevision = validatorSwRevision;
    }

    public String getValidatorSwRevision() {
        return validatorSwRevision;
    }

    public void setValidatorCurrencyRevision(String validatorCurrencyRevision) {
        this.validatorCurrencyRevision = validatorCurrencyRevision;
    }

    public String getValidatorCurrencyRevision() {
        return validatorCurrencyRevision;
    }
}
