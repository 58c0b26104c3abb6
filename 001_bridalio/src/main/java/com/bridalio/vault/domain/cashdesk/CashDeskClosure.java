/*
 * Persistent, read-only record of one finished cash desk session: which desk, which operator, the
 * time span it covered, the balance at the end and the CashDeskEvent entries that belong to it.
 * Instances are built only through the of factory, which assigns every field directly; there are
 * no setters, so after construction only the contents of the operations list can be changed. The
 * id stays null until the persistence provider assigns it from the sequence.
 */
package com.bridalio.vault.domain.cashdesk;

import com.bridalio.vault.domain.cashdesk.audit.CashDeskEvent;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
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
@Table(name = "CASH_DESK_CLOSURE")
public class CashDeskClosure {

    @Id
    @GeneratedValue(generator = "CASH_DESK_CLOSURE_SEQUENCE")
    @SequenceGenerator(name = "CASH_DESK_CLOSURE_SEQUENCE", sequenceName = "CASH_DESK_CLOSURE_SEQUENCE")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "CASH_DESK_ID")
    private CashDesk cashDesk;

    @ManyToOne
    @JoinColumn(name = "OPERATOR_ID")
    private CashDeskOperator operator;

    /**
     * Stored through the Jadira Joda type: the value is handled in UTC on the Java side and
     * converted using the JVM's default zone for the database, so stored values depend on that
     * zone setting.
     */
    @Column(name = "FROM_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime",
            parameters = {@Parameter(name = "databaseZone", value = "jvm"), @Parameter(name = "javaZone", value = "UTC")})
    private DateTime fromDate;

    @Column(name = "TO_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime",
            parameters = {@Parameter(name = "databaseZone", value = "jvm"), @Parameter(name = "javaZone", value = "UTC")})
    private DateTime toDate;

    @Column(name = "FINAL_BALANCE")
    private BigDecimal finalBalance;

    /**
     * Loaded eagerly with the closure; SUBSELECT fetches the events of all closures loaded by one
     * query in a single second query instead of one query per closure.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "CASH_DESK_CLOSURE_EVENTS", joinColumns = @JoinColumn(name = "CASH_DESK_CLOSURE_ID"),
            inverseJoinColumns = @JoinColumn(name = "AUDIT_EVENT_ID"))
    @Fetch(FetchMode.SUBSELECT)
    private List<CashDeskEvent> operations;

    /**
     * Keeps the passed list instance, not a copy, so later changes by the caller to that list also
     * change the closure's operations.
     */
    public static CashDeskClosure of(CashDesk cashDesk, CashDeskOperator operator, DateTime fromDate, DateTime toDate, BigDecimal finalBalance, List<CashDeskEvent> operations) {
        CashDeskClosure closure = new CashDeskClosure();
        closure.cashDesk = cashDesk;
        closure.operator = operator;
        closure.fromDate = fromDate;
        closure.toDate = toDate;
        closure.finalBalance = finalBalance;
        closure.operations = operations;
        return closure;
    }

    public Long getId() {
        return id;
    }

    public CashDesk getCashDesk() {
        return cashDesk;
    }

    public CashDeskOperator getOperator() {
        return operator;
    }

    public DateTime getFromDate() {
        return fromDate;
    }

    public DateTime getToDate() {
        return toDate;
    }

    public BigDecimal getFinalBalance() {
        return finalBalance;
    }

    public List<CashDeskEvent> getOperations() {
        return operations;
    }
}
