/*
 * Holds the quota information and the audit records of one quota subject as two lists. Both are
 * stored and returned as given, so callers share the very lists passed to the constructor.
 */
package com.bridalio.vault.engine.quota;

import java.util.List;

/**
 * Contains {@link QuotaInfo}s and {@link QuotaAuditRecord}s of a particular {@link com.bridalio.quota.quotasubject.QuotaSubject}
 */
public class SubjectQuotas {

    private List<QuotaInfo> quotaInfos;
    private List<QuotaAuditRecord> quotaAuditRecords;

    public SubjectQuotas(List<QuotaInfo> quotaInfos, List<QuotaAuditRecord> quotaAuditRecords) {
        this.quotaInfos = quotaInfos;
        this.quotaAuditRecords = quotaAuditRecords;
    }

    public List<QuotaAuditRecord> getQuotaAuditRecords() {
        return quotaAuditRecords;
    }

    public List<QuotaInfo> getQuotaInfos() {
        return quotaInfos;
    }

}
