/*
 * JSON body for creating a reservation for a customer under a transaction id chosen by the caller.
 * Unknown properties are ignored, and bean validation rejects a missing guid, transaction id or
 * amount.
 */
package com.bridalio.vault.api.v2.transaction;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.bridalio.vault.api.v2.ValidDBRangeAmount;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateReservationRequest {

    @NotNull
    private String customerGuid;

    @NotNull
    private String transactionId;

    /**
     * NotNull makes the amount required, since the range check alone lets null through; for
     * example 10000000000 is rejected and 9999999999 is accepted.
     */
    @NotNull
    @ValidDBRangeAmount
    private BigDecimal amount;

    private String description;

    public String getCustomerGuid() {
        return customerGuid;
    }

    public void setCustomerGuid(String customerGuid) {
        this.customerGuid = customerGuid;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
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
