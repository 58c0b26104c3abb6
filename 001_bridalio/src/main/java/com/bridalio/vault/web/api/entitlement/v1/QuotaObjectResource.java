/*
 * One quota entry: its identifiers, the raw remaining amount and a value that is never below zero.
 */
package com.bridalio.vault.web.api.entitlement.v1;

import java.math.BigInteger;
import java.util.List;

public class QuotaObjectResource {

    private List<IdentifierResource> identifiers;
    private BigInteger remaining;
    private BigInteger value;

    public QuotaObjectResource() {
    }

    public QuotaObjectResource(List<IdentifierResource> identifiers, BigInteger remaining) {
        this.identifiers = identifiers;
        // A null remaining becomes 0, and value clamps negatives: remaining -3 keeps remaining -3
        // but gives value 0, while 5 gives 5 for both.
        this.remaining = remaining != null ? remaining : BigInteger.ZERO;
        this.value = this.remaining.max(BigInteger.ZERO);
    }

    public List<IdentifierResource> getIdentifiers() {
        return identifiers;
    }

    public BigInteger getValue() {
        return value;
    }

    public BigInteger getRemaining() {
        return remaining;
    }
}
