/*
 * Immutable pair of a selector's string identifiers and an amount; getSubjectQuotas builds one per
 * settled request in each audit record.
 */
package com.bridalio.vault.engine.quota;

import java.math.BigInteger;
import java.util.Set;

public class SelectorWithValue {

    private final Set<String> selector;
    private final BigInteger value;

    public SelectorWithValue(Set<String> selector, BigInteger value) {
        this.selector = selector;
        this.value = value;
    }

    public Set<String> getSelector() {
        return selector;
    }

    public BigInteger getValue() {
        return value;
    }
}
