/*
 * Entitlement resource whose only constructor passes UNLIMITED as the type to EntitlementResource.
 */
package com.bridalio.vault.web.api.entitlement.v1;

import com.bridalio.vault.entitlement.EntitlementType;

public class UnlimitedEntitlementResource extends EntitlementResource {

    public UnlimitedEntitlementResource() {
        super(EntitlementType.UNLIMITED);
    }

}
