/*
 * Filter and sort state for the incident list. It holds free-text search, an ISO date range, and
 * lists of sources and levels, all optional and null until bound. Sorting defaults to the DATE
 * column, mapped to occurrenceDate, in descending order. The sort columns are given to BaseFilter
 * by the IncidentColumn constants.
 */
package com.bridalio.vault.web.admin.manage.incident.filter;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.SortColumn;
import com.bridalio.appinfrastructure.db.filtering.SortOrder;
import com.bridalio.vault.incident.IncidentLevel;
import com.bridalio.vault.incident.IncidentSource;

import java.time.LocalDate;
import java.util.List;

import org.springframework.format.annotation.DateTimeFormat;

public class IncidentFilterModel extends BaseFilter<IncidentFilterModel.IncidentColumn> {
    private String search;
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate from;
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate to;
    /**
     * The source and level lists have no default value, so a request that omits them leaves them
     * null rather than empty.
     */
    private List<IncidentSource> sources;
    private List<IncidentLevel> levels;

    /**
     * Protected, so only this package and subclasses can call the constructor directly.
     */
    protected IncidentFilterModel() {
        super(IncidentColumn.DATE, SortOrder.DESC);
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public LocalDate getFrom() {
        return from;
    }

    public void setFrom(LocalDate from) {
        this.from = from;
    }

    public LocalDate getTo() {
        return to;
    }

    public void setTo(LocalDate to) {
        this.to = to;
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
     * DATE sorts on occurrenceDate alone. Every other constant appends occurrenceDate after its
     * own column, so rows that tie on source, level, description or error id are listed by date.
     */
    enum IncidentColumn implements SortColumn {
        DATE("occurrenceDate"),
        SOURCE("source", "occurrenceDate"),
        LEVEL("level", "occurrenceDate"),
        SHORT_DESCRIPTION("shortDescription", "occurrenceDate"),
        ERROR_ID("errorId", "occurrenceDate");

        private String[] columnNames;

        IncidentColumn(String... columnNames) {
            this.columnNames = columnNames;
        }

        @Override
        public String[] getColumnNames() {
            return columnNames;
        }
    }
}
