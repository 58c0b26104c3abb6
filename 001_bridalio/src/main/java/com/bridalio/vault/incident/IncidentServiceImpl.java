/*
 * Records and queries incidents. The warn, info and error methods each build an Incident with the
 * matching level and the current time, save it through IncidentDao and log it. The filter methods
 * pass their arguments unchanged to the DAO. The class-level transaction annotation wraps each
 * public method in a Spring transaction. It also generates short random ids for error messages.
 */
package com.bridalio.vault.incident;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.util.monitoring.Monitor;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
class IncidentServiceImpl implements IncidentService {

	private static final Logger LOGGER = LoggerFactory.getLogger(IncidentServiceImpl.class);

	/**
	 * Set once by the constructor and used by every method.
	 */
	private IncidentDao incidentDao;

	@Autowired
	IncidentServiceImpl(final IncidentDao incidentDao) {
		this.incidentDao = incidentDao;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Monitor
	public void warn(final IncidentSource domain, final String shortDescription, final String longDescription,
			final String errorId) {

		Incident incident = Incident.of(IncidentLevel.WARN, domain, shortDescription, longDescription, errorId);
		incidentDao.save(incident);
		LOGGER.warn("Created new warn incident in domain '{}', short description: '{}', errorId: '{}', long description:\n'{}'",
				domain, shortDescription, errorId, longDescription);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Monitor
	public void info(final IncidentSource domain, final String shortDescription, final String longDescription,
			final String errorId) {

		Incident incident = Incident.of(IncidentLevel.INFO, domain, shortDescription, longDescription, errorId);
		incidentDao.save(incident);
		LOGGER.warn("Created new info incident in domain '{}', short description: '{}', errorId: '{}', long description:\n'{}'",
				domain, shortDescription, errorId, longDescription);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Monitor
	public void error(final IncidentSource domain, final String shortDescription, final String longDescription,
			final String errorId) {

		Incident incident = Incident.of(IncidentLevel.ERROR, domain, shortDescription, longDescription, errorId);
		incidentDao.save(incident);
		// The full long description goes into the log as well as the database, on a new line after
		// the summary fields.
		LOGGER.error("Created new error incident in domain '{}', short description: '{}', errorId: '{}', long description:\n'{}'",
				domain, shortDescription, errorId, longDescription);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String generateErrorMessageUid() {
		//only the upper bits of a random uuid are used, written in base 36
		long upperUuidBits = Math.abs(UUID.randomUUID().getMostSignificantBits());
		// A base-36 string of a non-negative long is at most 13 characters; for example 1295
		// becomes "zz".
		return Long.toString(upperUuidBits, 36);
	}

	@Override
	public FilterResult<Incident> filterIncidents(String fulltext, final DateTime fromDate, final DateTime toDate,
			List<IncidentSource> source, List<IncidentLevel> levels, BaseFilter filter) {
		return incidentDao.getIncidents(fulltext, fromDate, toDate, source, levels, filter);
	}

	@Override
	public void removeIncidents(final List<Long> incidentIds) {

		LOGGER.debug("Attempting to remove incidents with ids [{}]", incidentIds);

		// Rejects a null list with a clear message before the query is built; an empty list still
		// reaches the DAO.
		validateIncidentIdCollection(incidentIds);
		incidentDao.removeIncidents(incidentIds);

		// Logged after the delete statement has run; the surrounding transaction commits only when
		// the method returns.
		LOGGER.info("Incidents with ids [{}] were removed.", incidentIds);
	}

	@Override
	public FilterResult<IncidentGrouped> filterGroupedIncidents(final List<IncidentSource> sources,
			final List<IncidentLevel> levels, String fulltext, BaseFilter filter) {
		return incidentDao.groupedIncidents(sources, levels, fulltext, filter);
	}

	/**
	 * Checks only for null; neither element values nor duplicates are checked.
	 */
	private void validateIncidentIdCollection(final Collection<Long> incidentIds) {
		Validate.notNull(incidentIds, "incidentIds cannot be null");
	}
}
