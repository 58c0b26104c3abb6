/*
 * Abstract base for notifications sent on a schedule. It adds the time of the last send and an
 * owned scheduling period to the fields inherited from Notification.
 */
package com.bridalio.vault.domain.notification;

import com.bridalio.vault.domain.schedulingperiod.PaymentSchedulingPeriod;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
public abstract class PeriodicReport extends Notification {

    /**
     * Mapped through a Jadira Joda type that treats the Java value as UTC and the stored value in
     * the JVM's default zone.
     */
    @Column(name = "LAST_SENT_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime", parameters = {
            @Parameter(name = "databaseZone", value = "jvm"),
            @Parameter(name = "javaZone", value = "UTC")})
    private DateTime lastSentDate;

    /**
     * Because the cascade is ALL, saving or deleting the report also saves or deletes its period.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "SCHEDULING_PERIOD_ID")
    private PaymentSchedulingPeriod period;

    public DateTime getLastSentDate() {
        return lastSentDate;
    }

    public void setLastSentDate(DateTime lastSentDate) {
        this.lastSentDate = lastSentDate;
    }

    public PaymentSchedulingPeriod getPeriod() {
        return period;
    }

    public void setPeriod(PaymentSchedulingPeriod period) {
        this.period = period;
    }

}
