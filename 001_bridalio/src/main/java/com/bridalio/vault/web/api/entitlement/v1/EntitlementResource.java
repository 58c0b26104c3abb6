/*
 * Base JSON resource for an entitlement, holding only its type; subclasses fix the type and add
 * details.
 */
package com.bridalio.vault.web.api.entitlement.v1;

import com.bridalio.vault.entitlement.EntitlementType;

public class EntitlementResource {

    private EntitlementType type;

    public EntitlementResource(EntitlementType type) {
        this.type = type;
    }

    public EntitlementType getType() {
        return type;
    }

}
