/*
 * Holds the criteria for a grouped incident listing: a free-text search string, lists of sources
 * and levels to match, and a sort column taken from the nested enum. The constructor passes LEVEL
 * to the BaseFilter constructor. Each enum constant carries the column names that getColumnNames
 * returns.
 */
package com.bridalio.vault.web.admin.manage.incident.filter;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.SortColumn;
import com.bridalio.vault.incident.IncidentLevel;
import com.bridalio.vault.incident.IncidentSource;

import java.util.List;

public class IncidentGroupedFilterModel extends BaseFilter<IncidentGroupedFilterModel.IncidentGroupedColumn> {
    private String search;
    private List<IncidentSource> sources;
    private List<IncidentLevel> levels;

    /**
     * Protected, so only this package, subclasses or reflection-based binders can create it; LEVEL
     * is the column handed to BaseFilter.
     */
    protected IncidentGroupedFilterModel() {
        super(IncidentGroupedColumn.LEVEL);
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public List<IncidentSource> getSources() {
        return sources;
    }

    public void setSources(List<IncidentSource> sources) {
        this.sources = sources;
    }

    public List<IncidentLevel> getLevels() {
        return levels;
    }

    public void setLevels(List<IncidentLevel> levels) {
        this.levels = levels;
    }

    /**
     * Package-private, so its constants can be named directly only inside this package.
     */
    enum IncidentGroupedColumn implements SortColumn {
        /**
         * Every constant except LEVEL lists incident.level as its second name. For example, SOURCE
         * returns {incident.source, incident.level}, while LEVEL returns only {incident.level}.
         */
        COUNT("count", "incident.level"),
        SOURCE("incident.source", "incident.level"),
        LEVEL("incident.level"),
        SHORT_DESCRIPTION("incident.shortDescription", "incident.level");

        private String[] columnNames;

        IncidentGroupedColumn(String... columnNames) {
            this.columnNames = columnNames;
        }

        @Override
        public String[] getColumnNames() {
            return columnNames;
        }
    }
}
