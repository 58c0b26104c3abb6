/*
 * Base of the audit records. Subclasses share the AUDIT_EVENT table, are told apart by the
 * DISCRIMINATOR column, and take ids from one sequence.
 */
package com.bridalio.vault.domain.audit;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "AUDIT_EVENT")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "DISCRIMINATOR")
public abstract class AuditEvent {

    @Id
    @GeneratedValue(generator = "AUDIT_EVENT_SEQUENCE")
    @SequenceGenerator(name = "AUDIT_EVENT_SEQUENCE", sequenceName = "AUDIT_EVENT_SEQUENCE")
    private Long id;

    /**
     * Written through the Jadira Joda type in the JVM's default zone and read back as a UTC
     * DateTime. The instant is the same; only the zone of the loaded value differs.
     */
    @Column(name = "CREATED_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime", parameters = {
            @Parameter(name = "databaseZone", value = "jvm"), @Parameter(name = "javaZone", value = "UTC") })
    private DateTime date;

    public Long getId() {
        return id;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }
}
