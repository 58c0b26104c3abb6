/*
 * JPA entity that closes out a period for one Spm and user type. It stores the from and to dates,
 * the final balance, and the deposit audit events it covers, linked through the
 * SPM_CLOSURE_DEPOSITS join table. The of factory copies the given deposit list, so later changes
 * to the caller's list do not reach the closure. Deposits load eagerly with a subselect but
 * nothing cascades, so the deposit events must already exist as persisted entities.
 */
package com.bridalio.vault.domain.spm;

import com.google.common.collect.Lists;
import com.bridalio.vault.domain.spm.audit.SpmDepositEvent;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "SPM_CLOSURE")
public class SpmClosure {

    @Id
    @GeneratedValue(generator = "SPM_CLOSURE_SEQUENCE")
    @SequenceGenerator(name = "SPM_CLOSURE_SEQUENCE", sequenceName = "SPM_CLOSURE_SEQUENCE")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "SPM_ID")
    private Spm spm;

    /**
     * Stored by constant name in USER_TYPE.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "USER_TYPE")
    private UserType userType;

    /**
     * Both dates are converted by Jadira as UTC in Java and the JVM default zone in the database.
     * Nothing here checks that fromDate precedes toDate.
     */
    @Column(name = "FROM_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime", parameters = {
            @Parameter(name = "databaseZone", value = "jvm"), @Parameter(name = "javaZone", value = "UTC") })
    private DateTime fromDate;

    @Column(name = "TO_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime", parameters = {
            @Parameter(name = "databaseZone", value = "jvm"), @Parameter(name = "javaZone", value = "UTC") })
    private DateTime toDate;

    /**
     * Stored exactly as given; nothing in this class derives it from the deposits.
     */
    @Column(name = "FINAL_BALANCE")
    private BigDecimal finalBalance;

    /**
     * One-way one-to-many through a join table, where each row pairs SPM_CLOSURE_ID with
     * AUDIT_EVENT_ID. With no cascade, saving a closure writes only these link rows, not the
     * events themselves.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @JoinTable(name = "SPM_CLOSURE_DEPOSITS",
    joinColumns = { @JoinColumn(name = "SPM_CLOSURE_ID") },
    inverseJoinColumns = { @JoinColumn(name = "AUDIT_EVENT_ID") })
    private List<SpmDepositEvent> deposits;

    /**
     * Lists.newArrayList throws NullPointerException on a null deposits argument, so pass an empty
     * list when there are no deposits.
     */
    public static SpmClosure of(final Spm spm, final UserType userType, final DateTime fromDate, final DateTime toDate,
            final BigDecimal finalBalance, final List<SpmDepositEvent> deposits) {
        final SpmClosure closure = new SpmClosure();
        closure.setSpm(spm);
        closure.setUserType(userType);
        closure.setFromDate(fromDate);
        closure.setToDate(toDate);
        closure.setFinalBalance(finalBalance);
        closure.setDeposits(Lists.newArrayList(deposits));

        return closure;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public Spm getSpm() {
        return this.spm;
    }

    public void setSpm(final Spm spm) {
        this.spm = spm;
    }

    public UserType getUserType() {
        return this.userType;
    }

    public void setUserType(final UserType userType) {
        this.userType = userType;
    }

    public DateTime getFromDate() {
        return this.fromDate;
    }

    public void setFromDate(final DateTime fromDate) {
        this.fromDate = fromDate;
    }

    public DateTime getToDate() {
        return this.toDate;
    }

    public void setToDate(final DateTime toDate) {
        this.toDate = toDate;
    }

    public BigDecimal getFinalBalance() {
        return this.finalBalance;
    }

    public void setFinalBalance(final BigDecimal finalBalance) {
        this.finalBalance = finalBalance;
    }

    public List<SpmDepositEvent> getDeposits() {
        return this.deposits;
    }

    /**
     * Unlike of, this stores the list as passed, so the caller keeps sharing the same list object.
     */
    public void setDeposits(final List<SpmDepositEvent> deposits) {
        this.deposits = deposits;
    }

}
