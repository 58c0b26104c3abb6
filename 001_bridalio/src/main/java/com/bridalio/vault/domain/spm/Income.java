/*
 * JPA entity for one amount of inserted money, stored in SPM_INCOME and linked by
 * RECHARGING_SESSION_ID to its RechargingSession. The static factory of fills every field except
 * the id, which the sequence generator assigns on persist. RechargingSession sums its incomes'
 * values filtered by state, so state and value together decide what counts toward a session's
 * totals.
 */
package com.bridalio.vault.domain.spm;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

/**
 * Money inserted during a recharging session.
 */
@Entity
@Table(name = "SPM_INCOME")
public class Income {

    @Id
    @GeneratedValue(generator = "SPM_INCOME_SEQUENCE")
    @SequenceGenerator(name = "SPM_INCOME_SEQUENCE", sequenceName = "SPM_INCOME_SEQUENCE")
    private Long id;

    /**
     * Set by of from a primitive int, so factory-built instances always have a non-null value here
     * even though the column allows null.
     */
    @Column(name = "SEQUENCE_ID")
    private Integer sequenceId;

    @Column(name = "VALUE")
    private BigDecimal value;

    @Enumerated(EnumType.STRING)
    private MoneyType type;

    /**
     * Uses the same name mapping as type. RechargingSession skips REFUSED incomes in getAmount and
     * counts only ACCOUNTED and ACCOUNTED_OFFLINE in getAccountedAmount.
     */
    @Enumerated(EnumType.STRING)
    private IncomeState state;

    /**
     * Owning side of the link that RechargingSession.incomes maps by this field. Setting this
     * field writes the foreign key; adding to that list alone does not.
     */
    @ManyToOne
    @JoinColumn(name = "RECHARGING_SESSION_ID")
    private RechargingSession rechargingSession;

    /**
     * Jadira converts the Joda value, treating it as UTC on the Java side and as the JVM's default
     * zone in the database.
     */
    @Column(name = "CREATED_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime", parameters = {
            @Parameter(name = "databaseZone", value = "jvm"), @Parameter(name = "javaZone", value = "UTC") })
    private DateTime createdDate;

    public static Income of(final RechargingSession rechargingSession, final int sequenceId, final BigDecimal value,
            final MoneyType type, final IncomeState state, final DateTime createdDate) {
        final Income income = new Income();
        income.setRechargingSession(rechargingSession);
        income.setSequenceId(sequenceId);
        income.setValue(value);
        income.setType(type);
        income.setState(state);
        income.setCreatedDate(createdDate);

        return income;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public Integer getSequenceId() {
        return this.sequenceId;
    }

    public void setSequenceId(final Integer sequenceId) {
        this.sequenceId = sequenceId;
    }

    public BigDecimal getValue() {
        return this.value;
    }

    public void setValue(final BigDecimal value) {
        this.value = value;
    }

    public MoneyType getType() {
        return this.type;
    }

    public void setType(final MoneyType type) {
        this.type = type;
    }

    public IncomeState getState() {
        return this.state;
    }

    public void setState(final IncomeState state) {
        this.state = state;
    }

    public RechargingSession getRechargingSession() {
        return this.rechargingSession;
    }

    public void setRechargingSession(final RechargingSession rechargingSession) {
        this.rechargingSession = rechargingSession;
    }

    public DateTime getCreatedDate() {
        return this.createdDate;
    }

    public void setCreatedDate(final DateTime createdDate) {
        this.createdDate = createdDate;
    }

 
}
