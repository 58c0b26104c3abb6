/*
 * Bundles a quota subject's guid, its state and its available quota amounts. All three are set in
 * the constructor and only read afterwards.
 */
package com.bridalio.vault.engine.entitlement;

import java.math.BigInteger;
import java.util.Map;
import java.util.Set;

public class QuotaSubjectInfo {

    private String guid;
    private QuotaSubjectState state;
    /**
     * Keys are whole sets, so a lookup only matches with an equal set of strings.
     */
    private Map<Set<String>, BigInteger> availableQuota;

    public QuotaSubjectInfo(String guid, QuotaSubjectState state, Map<Set<String>, BigInteger> availableQuota) {
        this.guid = guid;
        this.state = state;
        this.availableQuota = availableQuota;
    }

    public String getGuid() {
        return guid;
    }

    public QuotaSubjectState getState() {
        return state;
    }

    /**
     * Returns the constructor's map itself, not a copy.
     */
    public Map<Set<String>, BigInteger> getAvailableQuota() {
        return availableQuota;
    }

    public enum QuotaSubjectState {
        ENABLED, DISABLED, REMOVED
    }
}
