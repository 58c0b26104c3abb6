/*
 * Carries the search criteria and sort choice for listing entitlements, building on BaseFilter's
 * sorting with a default of summary. SortColumn tells BaseFilter which column names each sort
 * option uses.
 */
package com.bridalio.vault.web.admin.manage.entitlement.filter;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.vault.entitlement.EntitlementMappingType;
import com.bridalio.vault.entitlement.EntitlementType;

/**
 * Filter for <code>Entitlement</code>.
 */
public class EntitlementsFilter extends BaseFilter<EntitlementsFilter.SortColumn> {

	/**
	 * Each criterion is stored exactly as set, with no defaults or trimming; any can be null.
	 */
	private String summary;
	private String assignedTo;
	private EntitlementType type;
	private EntitlementMappingType mappingType;

	public EntitlementsFilter() {
		// Sorting starts on SUMMARY until a caller picks another column.
		super(SortColumn.SUMMARY);
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(final String summary) {
		this.summary = summary;
	}

	public String getAssignedTo() {
		return assignedTo;
	}

	public void setAssignedTo(final String assignedTo) {
		this.assignedTo = assignedTo;
	}

	public EntitlementType getType() {
		return type;
	}

	public void setType(final EntitlementType type) {
		this.type = type;
	}

	public EntitlementMappingType getMappingType() {
		return mappingType;
	}

	public void setMappingType(final EntitlementMappingType mappingType) {
		this.mappingType = mappingType;
	}

	/**
	 * Each constant keeps the column names given to its constructor, so TYPE sorts on "type" and
	 * SUMMARY on "summary".
	 */
	public enum SortColumn implements com.bridalio.appinfrastructure.db.filtering.SortColumn {

		TYPE("type"),
		SUMMARY("summary");

		private String[] columns;

		SortColumn(final String... columns) {
			this.columns = columns;
		}

		@Override
		public String[] getColumnNames() {
			// Returns the stored array itself, not a copy.
			return columns;
		}
	}
}
