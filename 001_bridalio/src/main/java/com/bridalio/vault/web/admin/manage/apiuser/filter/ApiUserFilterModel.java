/*
 * Sorting and filtering model for the API user list that sorts by NAME unless another
 * ApiUserColumn is chosen.
 */
package com.bridalio.vault.web.admin.manage.apiuser.filter;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.SortColumn;

public class ApiUserFilterModel extends BaseFilter<ApiUserFilterModel.ApiUserColumn> {
    protected ApiUserFilterModel() {
        super(ApiUserColumn.NAME);
    }

    static enum ApiUserColumn implements SortColumn {
        /**
         * STATUS sorts on the "state" column and NAME sorts on "name".
         */
        NAME("name"), STATUS("state");

        private String[] columnNames;

        ApiUserColumn(String... columnNames) {
            this.columnNames = columnNames;
        }

        @Override
        public String[] getColumnNames() {
            return columnNames;
        }
    }
}
