/*
 * Holds the entitlement type, subject id and transaction id of a reservation. The constructor sets
 * all three, and the class has no setters, so only the getters read them afterwards.
 */
package com.bridalio.vault.web.api.entitlement.v1;

import com.bridalio.vault.entitlement.EntitlementType;

public class ReservationResource {

    private EntitlementType type;
    private String subjectId;
    private String transactionId;

    public ReservationResource(EntitlementType type, String subjectId, String transactionId) {
        this.type = type;
        this.subjectId = subjectId;
        this.transactionId = transactionId;
    }

    public EntitlementType getType() {
        return type;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
