/*
 * Immutable pair of a quota selector and an amount, compared by both parts, so a set of requests
 * drops exact repeats and can be matched against one rebuilt from an audit payload.
 */
package com.bridalio.vault.engine.quota;

import com.bridalio.quota.shared.Identifier;

import java.math.BigInteger;
import java.util.Set;

/**
 * An amount to be applied to the quotas matching the selector (a set of identifiers).
 */
public class QuotaOperationRequest {

    private final Set<Identifier> selector;
    private final BigInteger value;

    private QuotaOperationRequest(Set<Identifier> selector, BigInteger value) {
        this.selector = selector;
        this.value = value;
    }

    public static QuotaOperationRequest of(Set<Identifier> selector, BigInteger value) {
        return new QuotaOperationRequest(selector, value);
    }

    public Set<Identifier> getSelector() {
        return selector;
    }

    public BigInteger getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuotaOperationRequest that = (QuotaOperationRequest) o;

        // Both fields must be non-null, or equals and hashCode throw NullPointerException;
        // Identifier's own equality decides whether selectors match.
        return selector.equals(that.selector) && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return 31 * selector.hashCode() + value.hashCode();
    }
}
