/*
 * Carries a name and a state for filtering quota subjects, plus a choice of sort column from the
 * nested enum. NAME is passed to the BaseFilter constructor.
 */
package com.bridalio.quota.web.admin.quotasubject;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.SortColumn;
import com.bridalio.quota.quotasubject.QuotaSubjectState;

public class QuotaSubjectFilter extends BaseFilter<QuotaSubjectFilter.QuotaSubjectColumn> {

	private String name;
	private QuotaSubjectState state;

	/**
	 * Protected, so it is reachable only from subclasses or this package.
	 */
	protected QuotaSubjectFilter() {
		super(QuotaSubjectColumn.NAME);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public QuotaSubjectState getState() {
		return state;
	}

	public void setState(QuotaSubjectState state) {
		this.state = state;
	}

	public enum QuotaSubjectColumn implements SortColumn {
		GUID("guid"),
		NAME("name"),
		/**
		 * STATE maps to two column names, state then name, while GUID and NAME map to one each.
		 */
		STATE("state", "name");

		private String[] columnNames;

		QuotaSubjectColumn(String... columnNames) {
			this.columnNames = columnNames;
		}

		/**
		 * Returns the enum's own array, so a caller that changes it changes the constant for every
		 * later use.
		 */
		public String[] getColumnNames() {
			return columnNames;
		}
	}
}
