/*
 * Pairs a group label with its list of quota identifier models; getIdentifiers returns the list as
 * it was passed in.
 */
package com.bridalio.vault.web.admin.manage.quota.model;

import java.util.List;

public class QuotaIdentifierGroup {

    private String group;

    private List<QuotaIdentifierModel> identifiers;

    public QuotaIdentifierGroup(String group, List<QuotaIdentifierModel> identifiers) {
        this.group = group;
        this.identifiers = identifiers;
    }

    public String getGroup() {
        return group;
    }

    public List<QuotaIdentifierModel> getIdentifiers() {
        return identifiers;
    }

}
