/*
 * Value object pairing a set of identifier names with an amount. Equality and hash cover both
 * fields, so requests with the same names and amount match in sets and maps.
 */
package com.bridalio.quota.api;

import java.math.BigInteger;
import java.util.Set;

/**
 * A quota operation as the API receives it: the amount for the quotas matching the selector's identifier names.
 */
public class OperationRequest {

    private Set<String> selector;
    private BigInteger value;

    /**
     * Reachable only through reflection, since nothing in the class calls it; it leaves both
     * fields null.
     */
    private OperationRequest() {
    }

    public OperationRequest(Set<String> selector, BigInteger value) {
        this.selector = selector;
        this.value = value;
    }

    public Set<String> getSelector() {
        return selector;
    }

    public BigInteger getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OperationRequest that = (OperationRequest) o;

        return selector.equals(that.selector) && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return 31 * selector.hashCode() + value.hashCode();
    }
}
