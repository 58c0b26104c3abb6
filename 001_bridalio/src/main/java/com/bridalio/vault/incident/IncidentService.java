package com.bridalio.vault.incident;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;

import java.util.List;

import org.joda.time.DateTime;

public interface IncidentService {
	/**
	 * Create incident with level INFO
	 *
	 * @param domain domain of incident
	 * @param shortDescription short description of incident
	 * @param longDescription long description of incident
	 * @param errorId error id of incident
	 */
	void info(IncidentSource domain, String shortDescription, String longDescription, String errorId);

	/**
	 * Create incident with level WARN
	 *
	 * @param domain domain of incident
	 * @param shortDescription short description of incident
	 * @param longDescription long description of incident
	 * @param errorId error id of incident
	 */
	void warn(IncidentSource domain, String shortDescription, String longDescription, String errorId);

	/**
	 * Create incident with level ERROR
	 *
	 * @param domain domain of incident
	 * @param shortDescription short description of incident
	 * @param longDescription long description of incident
	 * @param errorId error id of incident
	 */
	void error(IncidentSource domain, String shortDescription, String longDescription, String errorId);

	/**
	 * Generates a base-36 code of up to 13 chars which can be used for tracing log message with incident
	 *
	 * @return base-36 uid
	 */
	String generateErrorMessageUid();

	FilterResult<Incident> filterIncidents(final String fulltext, final DateTime fromDate, final DateTime toDate,
			final List<IncidentSource> source, final List<IncidentLevel> levels, BaseFilter filter);

	void removeIncidents(final List<Long> incidentIds);

	FilterResult<IncidentGrouped> filterGroupedIncidents(final List<IncidentSource> sources,
			final List<IncidentLevel> levels, String fulltext, BaseFilter filter);

}
