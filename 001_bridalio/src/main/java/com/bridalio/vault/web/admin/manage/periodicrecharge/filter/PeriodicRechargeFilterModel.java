/*
 * Sort settings for filtering periodic recharges. BaseFilter is given the column enum and NAME as
 * the default sort, and each column supplies the database column names it sorts by, with "name"
 * listed after the primary column for description and state.
 */
package com.bridalio.vault.web.admin.manage.periodicrecharge.filter;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.SortColumn;

public class PeriodicRechargeFilterModel extends BaseFilter<PeriodicRechargeFilterModel.PeriodicRechargeColumn> {

	protected PeriodicRechargeFilterModel() {
		super(PeriodicRechargeColumn.NAME);
	}

	enum PeriodicRechargeColumn implements SortColumn {
		NAME("name"),
		DESCRIPTION("description", "name"),
		STATUS("state", "name");

		private String[] columnNames;

		PeriodicRechargeColumn(String... columnNames) {
			this.columnNames = columnNames;
		}

		@Override
		public String[] getColumnNames() {
			return columnNames;
		}
	}
}
