/*
 * Reservation result for a payment entitlement: the PAYMENT type, the subject and transaction ids
 * handed to ReservationResource, and the amount reserved.
 */
package com.bridalio.vault.web.api.entitlement.v1;

import com.bridalio.vault.entitlement.EntitlementType;

import java.math.BigDecimal;

public class PaymentReservationResource extends ReservationResource {

    private BigDecimal reservedAmount;

    public PaymentReservationResource(String subjectId, String transactionId, BigDecimal reservedAmount) {
        super(EntitlementType.PAYMENT, subjectId, transactionId);
        this.reservedAmount = reservedAmount;
    }

    public BigDecimal getReservedAmount() {
        return reservedAmount;
    }
}
