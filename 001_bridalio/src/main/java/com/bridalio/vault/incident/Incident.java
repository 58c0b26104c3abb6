/*
 * Persistent record of one incident, mapped to the INCIDENT table with its id drawn from a
 * database sequence. Level and source are stored as enum names, and the occurrence time is stored
 * through a Joda DateTime user type. Instances are built through the package-private factory,
 * which stamps the current time. The class has getters but no setters, so fields keep their
 * factory values.
 */
package com.bridalio.vault.incident;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

/**
 * Class storing incident that happened in certain application.
 */
@Entity
@Table(name = "INCIDENT")
public class Incident {

	/**
	 * Null until the entity is saved; Hibernate then assigns the next value of INCIDENT_SEQUENCE.
	 */
	@Id
	@GeneratedValue(generator = "INCIDENT_SEQUENCE")
	@SequenceGenerator(name = "INCIDENT_SEQUENCE", sequenceName = "INCIDENT_SEQUENCE")
	private Long id;

	/**
	 * Stored by constant name, so renaming an IncidentSource constant leaves existing rows
	 * unreadable.
	 */
	@Column(name = "SOURCE")
	@Enumerated(EnumType.STRING)
	private IncidentSource source;

	@Column(name = "LEVEL")
	@Enumerated(EnumType.STRING)
	private IncidentLevel level;

	/**
	 * The user type takes the column's zone from the JVM default and hands back DateTime values in
	 * UTC.
	 */
	@Column(name = "OCCURENCE_DATE")
	@Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime", parameters =
			{@Parameter(name = "databaseZone", value = "jvm"), @Parameter(name = "javaZone", value = "UTC")})
	private DateTime occurrenceDate;

	@Column(name = "SHORT_DESCRIPTION")
	private String shortDescription;

	@Column(name = "LONG_DESCRIPTION")
	private String longDescription;

	@Column(name = "ERROR_ID")
	private String errorId;

	static Incident of(final IncidentLevel level, final IncidentSource source, final String shortDescription,
			final String longDescription, final String errorId) {

		Incident incident = new Incident();
		incident.errorId = errorId;
		// The time is taken at creation in the JVM default zone; callers cannot supply an earlier
		// time.
		incident.occurrenceDate = DateTime.now();
		incident.source = source;
		incident.shortDescription = shortDescription;
		incident.level = level;
		incident.longDescription = longDescription;

		return incident;
	}

	public Long getId() {
		return id;
	}

	public IncidentSource getSource() {
		return source;
	}

	public IncidentLevel getLevel() {
		return level;
	}

	public DateTime getOccurrenceDate() {
		return occurrenceDate;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public String getErrorId() {
		return errorId;
	}
}
