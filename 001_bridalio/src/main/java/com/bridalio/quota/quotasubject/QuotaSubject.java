/*
 * Persistent quota subject keyed by a composite id of guid plus creation time. It holds a name, a
 * state stored as its enum name, an optional deletion time, and a set of quotas linked through the
 * QUOTA_SUBJECT_QUOTA join table and loaded eagerly. The package-private constructors stamp the
 * creation time when called, so two subjects built from the same guid at different moments get
 * different ids. Quotas change only through addQuotas, removeAllQuotas and remove, and readers get
 * an unmodifiable view. Equality and hashing rest solely on the composite id.
 */
package com.bridalio.quota.quotasubject;

import com.google.common.collect.Sets;
import com.bridalio.vault.quota.Quota;

import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "QUOTA_SUBJECT")
public class QuotaSubject {
    @EmbeddedId
    private QuotaSubjectId quotaSubjectId;

    @Column(name = "NAME")
    private String name;

    @Enumerated(EnumType.STRING)
    @Column(name = "STATE")
    private QuotaSubjectState state;

    @Column(name = "DELETED")
    @Type(type = "org.jadira.usertype.dateandtime.threeten.PersistentZonedDateTime")
    private ZonedDateTime deleted;

    /**
     * The join needs both GUID and CREATION_DATE because the id is composite. Eager fetching loads
     * the quotas together with the subject.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "QUOTA_SUBJECT_QUOTA",
            joinColumns = {
                    @JoinColumn(name = "QUOTA_SUBJECT_GUID", referencedColumnName = "GUID"),
                    @JoinColumn(name = "QUOTA_SUBJECT_CREATION_DATE", referencedColumnName = "CREATION_DATE")
            },
            inverseJoinColumns =
            @JoinColumn(name = "QUOTA_GUID")
    )
    private Set<Quota> quotas = new HashSet<>();

    public QuotaSubject() {
    }

    /**
     * Starts with an empty mutable HashSet, so addQuotas and removeAllQuotas work on it.
     */
    QuotaSubject(String guid, String name, QuotaSubjectState state) {
        this(guid, name, state, Sets.newHashSet());
    }

    /**
     * The given set is stored as is, not copied. Later changes the caller makes show up here, and
     * an immutable set would make addQuotas and removeAllQuotas throw.
     */
    QuotaSubject(String guid, String name, QuotaSubjectState state, Set<Quota> quotas) {
        this.quotaSubjectId = new QuotaSubjectId(guid, ZonedDateTime.now());
        this.name = name;
        this.state = state;
        this.quotas = quotas;
    }

    /** Can be used to add more quotas than only one */
    public void addQuotas(List<Quota> quotasToAdd) {
        // Duplicates collapse because the target is a set; a null list throws from addAll.
        this.quotas.addAll(quotasToAdd);
    }

    public void removeAllQuotas() {
        this.quotas.clear();
    }

    /**
     * Sets quota subject to removal state and clears all related quotas.
     */
    public void remove() {
        // Quotas are cleared first so that no quota stays linked once the state reads REMOVED;
        // deleted records the removal time.
        this.removeAllQuotas();
        this.state = QuotaSubjectState.REMOVED;
        this.deleted = ZonedDateTime.now();
    }

    public String getGuid() {
        return quotaSubjectId.getGuid();
    }

    public ZonedDateTime getCreationDate() {
        return quotaSubjectId.getCreationDate();
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public QuotaSubjectState getState() {
        return state;
    }

    public Set<Quota> getQuotas() {
        // The view is read-only but live, so it reflects quotas added or removed after it was
        // handed out.
        return Collections.unmodifiableSet(quotas);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuotaSubject that = (QuotaSubject) o;

        // Name, state and quotas play no part; two instances with the same guid and creation time
        // are equal even if their other fields differ.
        return quotaSubjectId != null ? quotaSubjectId.equals(that.quotaSubjectId) : that.quotaSubjectId == null;

    }

    @Override
    public int hashCode() {
        return quotaSubjectId != null ? quotaSubjectId.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Includes the quota set, so each Quota's own toString runs as well.
        return "QuotaSubject{" +
                "id='" + quotaSubjectId + '\'' +
                ", name='" + name + '\'' +
                ", state=" + state +
                ", quotas=" + quotas +
                '}';
    }
}
