/*
 * Defines the sortable columns for filtering quotas and creates a filter whose base class receives
 * NAME as its initial column.
 */
package com.bridalio.vault.web.admin.manage.quota.filter;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.SortColumn;

public class QuotaFilter extends BaseFilter<QuotaFilter.QuotaColumn> {
    protected QuotaFilter() {
        super(QuotaColumn.NAME);
    }

    public enum QuotaColumn implements SortColumn {
        GUID("guid"),
        NAME("name"),
        /**
         * LIMIT carries two database column names, value followed by name, unlike the
         * single-column constants.
         */
        LIMIT("value", "name");
        private String[] columnNames;
        QuotaColumn(String...columnNames) {
            this.columnNames = columnNames;
        }

        @Override
        public String[] getColumnNames() {
            return columnNames;
        }
    }
}
