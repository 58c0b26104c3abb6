/*
 * Holds the criteria for an admin subject list: name, entitlement guid, entitlement type, status
 * and a preselected entitlement. It also carries a sort column for BaseFilter. Each SortColumn
 * constant supplies the column names the filtering code reads through getColumnNames.
 */
package com.bridalio.vault.web.admin.manage.subject.filter;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.vault.entitlement.EntitlementType;

public class SubjectsFilter extends BaseFilter<SubjectsFilter.SortColumn> {

    /**
     * Each constant stores the varargs names passed to it, and every constant here lists exactly
     * one column.
     */
    public enum SortColumn implements com.bridalio.appinfrastructure.db.filtering.SortColumn {
        NAME("sortingName"),
        ENTITLEMENT("entitlementSummary"),
        ENTITLEMENT_TYPE("entitlementType");

        /**
         * getColumnNames hands back this same array, not a copy.
         */
        private String[] columns;

        SortColumn(String... columns) {
            this.columns = columns;
        }

        @Override
        public String[] getColumnNames() {
            return columns;
        }
    }

    private String name;

    private String entitlementGuid;
    /**
     * Starts as an empty string, unlike the other criteria fields, which start null.
     */
    private String preselectedEntitlement = "";
    private EntitlementType entitlementType;

    private String status;

    /**
     * Passes NAME to BaseFilter as the sort column a new filter starts with.
     */
    protected SubjectsFilter() {
        super(SubjectsFilter.SortColumn.NAME);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEntitlementGuid() {
        return entitlementGuid;
    }

    public void setEntitlementGuid(String entitlementGuid) {
        this.entitlementGuid = entitlementGuid;
    }

    public EntitlementType getEntitlementType() {
        return entitlementType;
    }

    public void setEntitlementType(EntitlementType entitlementType) {
        this.entitlementType = entitlementType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPreselectedEntitlement() {
        return preselectedEntitlement;
    }

    public void setPreselectedEntitlement(String preselectedEntitlement) {
        this.preselectedEntitlement = preselectedEntitlement;
    }

}
