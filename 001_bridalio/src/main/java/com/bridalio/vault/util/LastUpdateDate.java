/*
 * Mapped superclass that gives its entities a LAST_UPDATE column, held as a Joda DateTime with a
 * plain getter and setter.
 */
package com.bridalio.vault.util;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

/**
 * Entities that remember when they were last changed; {@link LastUpdateDateInterceptor} keeps the date.
 */
@MappedSuperclass
public abstract class LastUpdateDate {

    /**
     * Jadira maps the value: it is held in UTC on the Java side and in the JVM's zone on the
     * database side.
     */
    @Column(name = "LAST_UPDATE")
    @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime", parameters = {
            @Parameter(name = "databaseZone", value = "jvm"), @Parameter(name = "javaZone", value = "UTC") })
    private DateTime lastUpdate;

    public DateTime getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(DateTime lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
