/*
 * Sort-only filter for the cash desk list. It defaults to sorting by NAME, and each column lists
 * the database names that the sort uses.
 */
package com.bridalio.vault.web.cashdesk.viewmodel;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.SortColumn;

public class CashDeskFilterModel extends BaseFilter<CashDeskFilterModel.CashDeskColumn> {

    public CashDeskFilterModel() {
        super(CashDeskColumn.NAME);
    }

    enum CashDeskColumn implements SortColumn {

        NAME("name"),
        /**
         * Every column except NAME lists "name" after its own, so STATE sorts on {"state",
         * "name"}.
         */
        STATE("state", "name"),
        BALANCE("balance", "name"),
        CURRENT_OPERATOR("currentOperator", "name");

        private String[] columnNames;

        CashDeskColumn(String... columnNames) {
            this.columnNames = columnNames;
        }

        @Override
        public String[] getColumnNames() {
            return columnNames;
        }
    }

}
