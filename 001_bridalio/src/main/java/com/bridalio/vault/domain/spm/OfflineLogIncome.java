/*
 * Plain, unmapped holder for one income entry from an offline log. It holds the session id and
 * timestamp as raw longs, along with the entry's state, sequence number, money type, numeric
 * currency code, amount and processing result. Unlike Income it has no JPA annotations and refers
 * to its session only by id, not by a RechargingSession object. toString prints every field for
 * logging.
 */
package com.bridalio.vault.domain.spm;

import java.math.BigDecimal;

public class OfflineLogIncome {

    /**
     * A primitive long, so an id that was never set reads as 0 rather than null.
     */
    private long rechargingSessionId;

    /**
     * A raw long; nothing in this class fixes its unit or time zone.
     */
    private long timestamp;

    private OfflineIncomeState offlineIncomeState;

    private int sequenceId;

    private MoneyType moneyType;

    /**
     * Held as a plain int, so it reads as 0 when never set.
     */
    private int currencyIsoCode;

    private BigDecimal value;

    /**
     * Stays null unless set, and toString then prints the text null.
     */
    private OfflineProcessingInstructionResult offlineProcessingInstructionResult;

    public long getRechargingSessionId() {
        return this.rechargingSessionId;
    }

    public void setRechargingSessionId(final long rechargingSessionId) {
        this.rechargingSessionId = rechargingSessionId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public OfflineIncomeState getOfflineIncomeState() {
        return this.offlineIncomeState;
    }

    public void setOfflineIncomeState(final OfflineIncomeState offlineIncomeState) {
        this.offlineIncomeState = offlineIncomeState;
    }

    public int getSequenceId() {
        return this.sequenceId;
    }

    public void setSequenceId(final int sequenceId) {
        this.sequenceId = sequenceId;
    }

    public MoneyType getMoneyType() {
        return this.moneyType;
    }

    public void setMoneyType(final MoneyType moneyType) {
        this.moneyType = moneyType;
    }

    public int getCurrencyIsoCode() {
        return this.currencyIsoCode;
    }

    public void setCurrencyIsoCode(final int currencyIsoCode) {
        this.currencyIsoCode = currencyIsoCode;
    }

    public BigDecimal getValue() {
        return this.value;
    }

    public void setValue(final BigDecimal value) {
        this.value = value;
    }

    public OfflineProcessingInstructionResult getOfflineProcessingInstructionResult() {
        return this.offlineProcessingInstructionResult;
    }

    public void setOfflineProcessingInstructionResult(
            final OfflineProcessingInstructionResult offlineProcessingInstructionResult) {
        this.offlineProcessingInstructionResult = offlineProcessingInstructionResult;
    }

    /**
     * Builds one line with the fields in declaration order. Null references such as value appear
     * as the text null, because StringBuilder.append accepts null objects.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("OfflineLogIncome [rechargingSessionId=");
        builder.append(rechargingSessionId);
        builder.append(", timestamp=");
        builder.append(timestamp);
        builder.append(", offlineIncomeState=");
        builder.append(offlineIncomeState);
        builder.append(", sequenceId=");
        builder.append(sequenceId);
        builder.append(", moneyType=");
        builder.append(moneyType);
        builder.append(", currencyIsoCode=");
        builder.append(currencyIsoCode);
        builder.append(", value=");
        builder.append(value);
        builder.append(", offlineProcessingInstructionResult=");
        builder.append(offlineProcessingInstructionResult);
        builder.append("]");
        return builder.toString();
    }

}
