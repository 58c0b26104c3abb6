/*
 * Persistent counter of how much of one quota a quota subject has used. Consumption and quota
 * increase are kept as separate running totals that start at zero. getValue() nets them, and
 * reset() clears both, as PeriodicResetScheduledTask does. The subject key is stored in plain
 * columns, and the subject itself is read through a lazy, read-only relation.
 */
package com.bridalio.vault.engine.quota;

import com.bridalio.quota.quotasubject.QuotaSubject;

import java.math.BigInteger;
import java.time.ZonedDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "QUOTA_CONSUMPTION_COUNTER")
public class QuotaConsumptionCounter {

    @Id
    @Column(name = "GUID", nullable = false)
    private String guid;

    @Column(name = "QUOTA_GUID", nullable = false)
    private String quotaGuid;

    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            // Neither join column is insertable or updatable, so quotaSubjectGuid and
            // quotaSubjectCreationDate below are the columns that actually get written.
            @JoinColumn(insertable = false, updatable = false, name = "QUOTA_SUBJECT_GUID", referencedColumnName = "GUID"),
            @JoinColumn(insertable = false, updatable = false, name = "QUOTA_SUBJECT_CREATION_DATE", referencedColumnName = "CREATION_DATE")
    })
    private QuotaSubject quotaSubject;

    @Column(name = "QUOTA_SUBJECT_GUID", nullable = false)
    private String quotaSubjectGuid;

    @Column(name = "QUOTA_SUBJECT_CREATION_DATE", nullable = false)
    @Type(type = "org.jadira.usertype.dateandtime.threeten.PersistentZonedDateTime")
    private ZonedDateTime quotaSubjectCreationDate;

    @Column(name = "CONSUMPTION")
    private BigInteger consumption = BigInteger.ZERO;

    @Column(name = "QUOTA_INCREASE")
    private BigInteger quotaIncrease = BigInteger.ZERO;

    /**
     * quotaSubject must be non-null. Its guid and creation date are copied into the written
     * columns because the relation itself is not insertable.
     */
    static QuotaConsumptionCounter of(String guid, String quotaGuid, QuotaSubject quotaSubject) {
        QuotaConsumptionCounter counter = new QuotaConsumptionCounter();
        counter.guid = guid;
        counter.quotaSubject = quotaSubject;
        counter.quotaSubjectGuid = quotaSubject.getGuid();
        counter.quotaSubjectCreationDate = quotaSubject.getCreationDate();
        counter.quotaGuid = quotaGuid;
        return counter;
    }

    /**
     * Net use, which can go negative: consumption 10 with increase 3 gives 7, while consumption 2
     * with increase 5 gives -3.
     */
    BigInteger getValue() {
        return consumption.subtract(quotaIncrease);
    }

    /**
     * Adds the amount without any check, so a negative amount lowers consumption.
     */
    void consume(BigInteger amount) {
        consumption = consumption.add(amount);
    }

    /**
     * Raising the quota increase by some amount lowers getValue() by that same amount.
     */
    void increaseQuotaBy(BigInteger amount) {
        quotaIncrease = quotaIncrease.add(amount);
    }

    void reset() {
        consumption = BigInteger.ZERO;
        quotaIncrease = BigInteger.ZERO;
    }

    public String getGuid() {
        return guid;
    }

    String getQuotaGuid() {
        return quotaGuid;
    }

    QuotaSubject getQuotaSubject() {
        return quotaSubject;
    }

    public BigInteger getConsumption() {
        return consumption;
    }

    public BigInteger getQuotaIncrease() {
        return quotaIncrease;
    }
}
