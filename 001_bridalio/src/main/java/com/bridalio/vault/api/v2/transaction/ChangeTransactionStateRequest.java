/*
 * JSON body asking to move a transaction to a TransactionState, with an optional amount and
 * description; unknown JSON properties are skipped instead of failing the request.
 */
package com.bridalio.vault.api.v2.transaction;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bridalio.vault.api.v2.ValidDBRangeAmount;

import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangeTransactionStateRequest {

    private TransactionState state;

    /**
     * Null passes; an amount that is given must have an absolute value below 10000000000 when the
     * object is validated.
     */
    @ValidDBRangeAmount
    private BigDecimal amount;

    private String description;

    public TransactionState getState() {
        return state;
    }

    public void setState(TransactionState state) {
        this.state = state;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
