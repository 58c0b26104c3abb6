/*
 * Holds data for a notice that a subject's remaining quota has crossed its threshold: the subject
 * guid, the quota, the threshold, the computed remainder, a username and a shared-subject flag.
 * Every field is set once in the constructor and there are no setters. The name, owner email and
 * owner guid getters read through to the Quota object, so they need it to be non-null.
 */
package com.bridalio.quota.notification;

import com.bridalio.vault.quota.Quota;

import java.math.BigInteger;

public class QuotaThresholdNotificationModel {

    private String quotaSubjectGuid;
    private Quota quota;

    // threshold of the remaining quota
    private BigInteger quotaThreshold;

    // computed remaining quota
    private BigInteger quotaRemaining;

    private String username;

    /**
     * Tells whether the subject is shared, so a single username may not fully identify who used
     * the quota.
     */
    private boolean sharedQuotaSubject;

    public QuotaThresholdNotificationModel(String quotaSubjectGuid, Quota quota, BigInteger quotaThreshold, BigInteger quotaRemaining,
                                           String username, boolean sharedQuotaSubject) {

        this.quotaSubjectGuid = quotaSubjectGuid;
        this.quota = quota;
        this.quotaThreshold = quotaThreshold;
        this.quotaRemaining = quotaRemaining;
        this.username = username;
        this.sharedQuotaSubject = sharedQuotaSubject;
    }

    public String getSubjectGuid() {
        return quotaSubjectGuid;
    }

    public String getQuotaName() {
        return quota.getName();
    }

    public String getQuotaOwnerEmail() {
        return quota.getOwnerEmail();
    }

    public String getQuotaOwnerGuid() {
        return quota.getOwnerGuid();
    }

    public BigInteger getQuotaThreshold() {
        return quotaThreshold;
    }

    public BigInteger getQuotaRemaining() {
        return quotaRemaining;
    }

    public String getUsername() {
        return username;
    }

    public boolean isSharedQuotaSubject() {
        return sharedQuotaSubject;
    }
}
