/*
 * Composite key value for a quota subject, embedded in the owning entity as the GUID and
 * CREATION_DATE columns; two ids are equal only when both parts are equal.
 */
package com.bridalio.quota.quotasubject;

import java.io.Serializable;
import java.time.ZonedDateTime;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.hibernate.annotations.Type;

/**
 * A quota subject is identified by its guid and the date it was created (a guid may be reused after removal).
 */
@Embeddable
public class QuotaSubjectId implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "GUID")
    private String guid;

    @Column(name = "CREATION_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.threeten.PersistentZonedDateTime")
    private ZonedDateTime creationDate;

    /**
     * No-argument constructor that JPA needs to create the embeddable.
     */
    protected QuotaSubjectId() {
    }

    /**
     * Package-private, so only code in the quotasubject package creates ids.
     */
    QuotaSubjectId(String guid, ZonedDateTime creationDate) {
        this.guid = guid;
        this.creationDate = creationDate;
    }

    public String getGuid() {
        return guid;
    }

    public ZonedDateTime getCreationDate() {
        return creationDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuotaSubjectId that = (QuotaSubjectId) o;

        // ZonedDateTime.equals also compares the zone, so the same instant in two different zones
        // gives unequal ids.
        return guid.equals(that.guid) && creationDate.equals(that.creationDate);
    }

    @Override
    public int hashCode() {
        return 31 * guid.hashCode() + creationDate.hashCode();
    }

    @Override
    public String toString() {
        // Rendered as the guid, an @ sign, and then the ISO form of the date.
        return guid + "@" + creationDate;
    }
}
