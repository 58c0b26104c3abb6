/*
 * Entitlement resource for the NONE type, carrying no fields beyond the type itself.
 */
package com.bridalio.vault.web.api.entitlement.v1;

import com.bridalio.vault.entitlement.EntitlementType;

public class NoneEntitlementResource extends EntitlementResource {

    public NoneEntitlementResource() {
        super(EntitlementType.NONE);
    }

}
