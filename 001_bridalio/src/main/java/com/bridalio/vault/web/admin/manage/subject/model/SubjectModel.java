/*
 * Presents a Subject row with its quota and virtual-account lists for display. Most getters pass a
 * single subject field straight through. The display name and the status are chosen by entitlement
 * type, each choosing between quota-subject and payment values.
 */
package com.bridalio.vault.web.admin.manage.subject.model;

import com.bridalio.vault.entitlement.EntitlementType;
import com.bridalio.vault.subject.Subject;
import com.bridalio.vault.subject.SubjectState;
import com.bridalio.vault.web.admin.manage.customer.model.CustomerModel;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SubjectModel {

    private Subject subject;
    private List<QuotaSubjectQuotaModel> quotasForSubject;
    private List<CustomerModel.VirtualAccountModel> virtualAccounts;

    public SubjectModel(Subject subject,
                        List<QuotaSubjectQuotaModel> quotasForSubject,
                        List<CustomerModel.VirtualAccountModel> virtualAccounts) {
        this.subject = subject;
        this.quotasForSubject = quotasForSubject;
        this.virtualAccounts = virtualAccounts;
    }

    /**
     * Picks the display name by entitlement type. QUOTA gives the quota subject name, and PAYMENT
     * gives "name (lookupKey)". Any other type, including null, uses that same format when the
     * lookup key is not blank and falls back to the quota subject name otherwise. Example: subject
     * name "Ann" with key "42" yields "Ann (42)".
     */
    public String getName() {

        if (getEntitlementType() == EntitlementType.QUOTA) {
            return subject.getQuotaSubjectName();
        }

        if (getEntitlementType() == EntitlementType.PAYMENT) {
            // The PAYMENT branch formats without checking the key, so a null key prints as
            // "(null)".
            return String.format("%s (%s)", subject.getSubjectName(), subject.getSubjectLookupKey());
        }

        // isBlank treats null, empty and whitespace-only keys alike, so all three fall through to
        // the quota subject name.
        if (!StringUtils.isBlank(subject.getSubjectLookupKey())) {
            return String.format("%s (%s)", subject.getSubjectName(), subject.getSubjectLookupKey());
        }

        return subject.getQuotaSubjectName();
    }

    public List<QuotaSubjectQuotaModel> getQuotasForSubject() {
        return quotasForSubject;
    }

    public List<CustomerModel.VirtualAccountModel> getVirtualAccounts() {
        return virtualAccounts;
    }

    public String getLookupKey() {
        return subject.getSubjectLookupKey();
    }

    public String getGuid() {
        return subject.getSubjectGuid();
    }

    public EntitlementType getEntitlementType() {
        return subject.getEntitlementType();
    }

    public String getEntitlementName(){
        return subject.getEntitlementSummary();
    }

    public BigDecimal getPersonalBalance() {
        return subject.getPersonalBalance();
    }

    public BigDecimal getMinimumBalance() {
        return subject.getMinimumBalance();
    }

    public String getEntitlementGuid() {
        return subject.getEntitlementGuid();
    }

    /**
     * QUOTA reads the quota subject state and PAYMENT reads the customer state. Any other type,
     * including null, returns null, so callers must handle a missing status.
     */
    public SubjectState getStatus() {
        if (getEntitlementType() == EntitlementType.QUOTA) {
            return subject.getQuotaSubjectState();
        }

        if (getEntitlementType() == EntitlementType.PAYMENT) {
            return subject.getCustomerState();
        }

        return null;
    }
}
