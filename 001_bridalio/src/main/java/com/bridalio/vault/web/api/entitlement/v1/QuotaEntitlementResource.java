/*
 * Quota entitlement resource: the QUOTA type, the list of quotas still available and the target
 * type, all stored as given.
 */
package com.bridalio.vault.web.api.entitlement.v1;

import com.bridalio.vault.entitlement.EntitlementTargetType;
import com.bridalio.vault.entitlement.EntitlementType;

import java.util.List;

public class QuotaEntitlementResource extends EntitlementResource {

    private List<QuotaObjectResource> availableQuotas;
    private EntitlementTargetType targetType;

    public QuotaEntitlementResource(List<QuotaObjectResource> availableQuotas, EntitlementTargetType targetType) {
        super(EntitlementType.QUOTA);
        // The list reference is kept, not copied, so later changes the caller makes to it show in
        // the response.
        this.availableQuotas = availableQuotas;
        this.targetType = targetType;
    }

    public List<QuotaObjectResource> getAvailableQuotas() {
        return availableQuotas;
    }

    public EntitlementTargetType getTargetType() {
        return targetType;
    }
}
