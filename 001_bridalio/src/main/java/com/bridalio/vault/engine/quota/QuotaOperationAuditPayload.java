/*
 * Gathers the per-selector results of one quota operation into an audit payload. Each
 * SelectorOperationResult pairs a selector set and an amount with the quotas it touched, and each
 * AffectedQuota keeps a quota's selector and its value before the change. Callers build results
 * through the package-private constructors and append them with add, in the order they handle
 * them; the payload can then be compared and hashed as a value.
 */
package com.bridalio.vault.engine.quota;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class QuotaOperationAuditPayload {

    /**
     * Starts empty so add works with no setup; the getter returns this same list, so changes made
     * through it show up in the payload.
     */
    private List<SelectorOperationResult> selectorOperationResults = new ArrayList<>();

    public void add(SelectorOperationResult operationResult) {
        this.selectorOperationResults.add(operationResult);
    }

    public List<SelectorOperationResult> getSelectorOperationResults() {
        return selectorOperationResults;
    }

    public static class SelectorOperationResult {

        private Set<String> selector;
        private BigInteger amount;
        private List<AffectedQuota> affectedQuotas = new ArrayList<>();

        /**
         * With this constructor selector and amount stay null and affectedQuotas stays an empty
         * list; the other constructor replaces the list with the caller's own.
         */
        private SelectorOperationResult() {
        }

        SelectorOperationResult(Set<String> selector, BigInteger amount, List<AffectedQuota> affectedQuotas) {
            this.selector = selector;
            this.amount = amount;
            this.affectedQuotas = affectedQuotas;
        }

        public Set<String> getSelector() {
            return selector;
        }

        public BigInteger getAmount() {
            return amount;
        }

        public List<AffectedQuota> getAffectedQuotas() {
            return affectedQuotas;
        }

        public static class AffectedQuota {
            private Set<String> selector;
            private BigInteger valueBefore;

            private AffectedQuota() {
            }

            AffectedQuota(Set<String> selector, BigInteger valueBefore) {
                this.selector = selector;
                this.valueBefore = valueBefore;
            }

            public Set<String> getSelector() {
                return selector;
            }

            public BigInteger getValueBefore() {
                return valueBefore;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                AffectedQuota that = (AffectedQuota) o;

                // Both selector and valueBefore are dereferenced here and in hashCode, so both
                // expect them non-null.
                if (!selector.equals(that.selector)) return false;
                return valueBefore.equals(that.valueBefore);

            }

            @Override
            public int hashCode() {
                int result = selector.hashCode();
                result = 31 * result + valueBefore.hashCode();
                return result;
            }

        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuotaOperationAuditPayload that = (QuotaOperationAuditPayload) o;

        // Equal when both lists are null, or when they hold equal elements in the same order;
        // SelectorOperationResult keeps Object's identity equality, so the elements must be the
        // same instances.
        return !(selectorOperationResults != null ? !selectorOperationResults.equals(that.selectorOperationResults) : that.selectorOperationResults != null);

    }

    @Override
    public int hashCode() {
        return selectorOperationResults != null ? selectorOperationResults.hashCode() : 0;
    }
}
