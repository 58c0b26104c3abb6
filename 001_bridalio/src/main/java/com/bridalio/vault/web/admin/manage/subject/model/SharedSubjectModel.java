/*
 * Adapts a SharedSubject, together with its quota and virtual-account lists, for display. The
 * lists are returned exactly as passed to the constructor, while the other getters read through
 * the subject on each call. When the entitlement mapping is missing, the entitlement getters
 * return null for the type and "" for the name and guid. When the customer is missing, the balance
 * getters return null.
 */
package com.bridalio.vault.web.admin.manage.subject.model;

import com.bridalio.vault.entitlement.EntitlementType;
import com.bridalio.vault.subject.SharedSubject;
import com.bridalio.vault.subject.SubjectState;
import com.bridalio.vault.web.admin.manage.customer.model.CustomerModel;

import java.math.BigDecimal;
import java.util.List;

public class SharedSubjectModel {

    private SharedSubject subject;
    private List<QuotaSubjectQuotaModel> quotasForSubject;
    private List<CustomerModel.VirtualAccountModel> virtualAccounts;

    public SharedSubjectModel(SharedSubject subject,
                              List<QuotaSubjectQuotaModel> quotasForSubject,
                              List<CustomerModel.VirtualAccountModel> virtualAccounts) {
        this.subject = subject;
        this.quotasForSubject = quotasForSubject;
        this.virtualAccounts = virtualAccounts;
    }

    public String getName() {
        return subject.getName();
    }

    public List<QuotaSubjectQuotaModel> getQuotasForSubject() {
        return quotasForSubject;
    }

    public List<CustomerModel.VirtualAccountModel> getVirtualAccounts() {
        return virtualAccounts;
    }

    public String getExternalId() {
        return subject.getExternalId();
    }

    public String getGuid() {
        return subject.getGuid();
    }

    public EntitlementType getEntitlementType() {
        // Only the mapping is null-checked; the entitlement it returns is dereferenced directly.
        if(subject.getEntitlementMapping() == null) {
            return null;
        }
        return subject.getEntitlementMapping().getEntitlement().getType();
    }

    public String getEntitlementName(){
        if(subject.getEntitlementMapping() == null) {
            // Returns "" rather than null, unlike getEntitlementType, so callers get different
            // empty values from sibling getters.
            return "";
        }
        return subject.getEntitlementMapping().getEntitlement().getSummary();
    }

    public BigDecimal getPersonalBalance() {
        // Only the customer is checked; its personal money account is dereferenced without a null
        // check.
        if(subject.getCustomer() == null) {
            return null;
        }
        return subject.getCustomer().getPersonalMoneyAccount().getBalance();
    }

    public BigDecimal getMinimumBalance() {
        if(subject.getCustomer() == null) {
            return null;
        }
        return subject.getCustomer().getPersonalMoneyAccount().getMinimumBalance();
    }

    public String getEntitlementGuid() {
        if(subject.getEntitlementMapping() == null) {
            return "";
        }
        return subject.getEntitlementMapping().getEntitlement().getGuid();
    }

    public SubjectState getStatus() {
        // Converts by constant name, so the subject's state must have a SubjectState constant with
        // the same name, or valueOf throws IllegalArgumentException.
        return SubjectState.valueOf(subject.getState().name());
    }
}
