/*
 * Reservation result for quotas: the QUOTA type, the subject and transaction ids handed to
 * ReservationResource, and the reserved quotas, kept as the caller's own list reference.
 */
package com.bridalio.vault.web.api.entitlement.v1;

import com.bridalio.vault.entitlement.EntitlementType;

import java.util.List;

public class QuotaReservationResource  extends ReservationResource {

    private List<QuotaObjectResource> reservedQuotas;

    public QuotaReservationResource(String subjectId, String transactionId, List<QuotaObjectResource> reservedQuota) {
        super(EntitlementType.QUOTA, subjectId, transactionId);
        this.reservedQuotas = reservedQuota;
    }

    public List<QuotaObjectResource> getReservedQuotas() {
        return reservedQuotas;
    }
}
