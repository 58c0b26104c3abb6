/*
 * Builds Hibernate Criteria queries over incidents for the service layer: a filtered list of
 * incidents, a list grouped by level, source and short description with a count per group, and a
 * bulk delete by id. Each query method builds two identical Criteria, one for the total and one
 * passed with the paging filter to results, and wraps both in a FilterResult. Every filter is
 * optional: blank text, null dates and null or empty lists add no restriction.
 */
package com.bridalio.vault.incident;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.AliasToBeanResultTransformer;
import org.joda.time.DateTime;
import org.springframework.stereotype.Repository;

@Repository
class IncidentDao extends AbstractDao {

	FilterResult<Incident> getIncidents(final String fulltext, final DateTime fromDate, final DateTime toDate,
			final List<IncidentSource> sources, final List<IncidentLevel> levels, BaseFilter filter) {

		//separate criteria instances are built for the count and for the results
		return new FilterResult<>(
				count(incidentsCriteria(fulltext, fromDate, toDate, sources, levels)),
				results(incidentsCriteria(fulltext, fromDate, toDate, sources, levels), filter),
				filter);
	}

	FilterResult<IncidentGrouped> groupedIncidents(final List<IncidentSource> sources, final List<IncidentLevel> levels,
			final String fulltext, final BaseFilter filter) {

		//separate criteria instances are built for the count and for the results
		return new FilterResult<>(
				countOfIncidentGroups(groupedIncidentsCriteria(sources, levels, fulltext)),
				results(groupedIncidentsCriteria(sources, levels, fulltext), filter),
				filter);
	}

	/**
	 * Runs as a single HQL bulk delete, so the matching incidents are not loaded into the session
	 * first, and ids with no row are ignored.
	 */
	void removeIncidents(List<Long> incidentIds) {
		getSession().createQuery("delete from Incident where id in (:ids)")
				.setParameterList("ids", incidentIds).executeUpdate();
	}

	/**
	 * Runs the whole grouped query and counts the returned rows, since each row is one group; 10
	 * incidents spread over 3 level/source/description combinations give 3.
	 */
	private int countOfIncidentGroups(Criteria criteria) {
		return criteria.list().size();
	}

	private Criteria groupedIncidentsCriteria(final List<IncidentSource> sources, final List<IncidentLevel> levels,
			final String fulltext) {

		final Criteria criteria = getSession().createCriteria(Incident.class, "incident");
		// The aliases must match IncidentGrouped property names for the result transformer; three
		// ERROR incidents from one source with short description "Timeout" collapse into one row
		// with count 3.
		criteria.setProjection(Projections.projectionList()
				.add(Projections.rowCount(), "count")
				.add(Projections.groupProperty("level"), "level")
				.add(Projections.groupProperty("source"), "source")
				.add(Projections.groupProperty("shortDescription"), "shortDescription"));

		if (CollectionUtils.isNotEmpty(levels)) {
			criteria.add(Restrictions.in("level", levels));
		}

		if (CollectionUtils.isNotEmpty(sources)) {
			criteria.add(Restrictions.in("source", sources));
		}

		if (StringUtils.isNotBlank(fulltext)) {
			// Unlike incidentsCriteria, the grouped search looks only at the short description,
			// because that is the grouped column.
			criteria.add(Restrictions.like("shortDescription", fulltext, MatchMode.ANYWHERE).ignoreCase());
		}

		// Each row's aliased values are copied onto a new IncidentGrouped through its matching
		// properties.
		criteria.setResultTransformer(new AliasToBeanResultTransformer(IncidentGrouped.class));

		return criteria;
	}

	private Criteria incidentsCriteria(final String fulltext, final DateTime fromDate, final DateTime toDate,
			final List<IncidentSource> sources, final List<IncidentLevel> levels) {

		final Criteria criteria = getSession().createCriteria(Incident.class);

		if (StringUtils.isNotBlank(fulltext)) {
			// Case-insensitive substring match on either description, so "time" matches a short
			// description of "Timeout".
			criteria.add(Restrictions.or(Restrictions.like("longDescription", fulltext, MatchMode.ANYWHERE).ignoreCase(),
					Restrictions.like("shortDescription", fulltext, MatchMode.ANYWHERE).ignoreCase()));
		}

		if (fromDate != null) {
			// Together with the strict upper bound below, this makes the range half-open, so
			// adjacent ranges such as one day and the next never both include the same incident.
			criteria.add(Restrictions.ge("occurrenceDate", fromDate));
		}

		if (toDate != null) {
			criteria.add(Restrictions.lt("occurrenceDate", toDate));
		}

		if (CollectionUtils.isNotEmpty(sources)) {
			criteria.add(Restrictions.in("source", sources));
		}

		if (CollectionUtils.isNotEmpty(levels)) {
			criteria.add(Restrictions.in("level", levels));
		}

		return criteria;
	}
}
