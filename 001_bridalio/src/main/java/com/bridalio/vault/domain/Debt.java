/*
 * Records an amount a customer still owes from a concluded transaction, together with how many
 * write-off attempts have been made and when the last one happened. The factory builds a debt from
 * a transaction and copies that transaction's customer onto it. Callers then call
 * updateWriteOffAttempt on each attempt and decreaseAmount by whatever part was written off, and
 * the entity is persisted via JPA/Hibernate.
 */
package com.bridalio.vault.domain;

import com.bridalio.vault.domain.audit.ConcludedTransaction;
import com.bridalio.vault.domain.audit.TransactionEvent;
import com.bridalio.vault.util.DateUtil;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
public class Debt {

    @Id
    @GeneratedValue(generator = "DEBT_SEQUENCE")
    @SequenceGenerator(name = "DEBT_SEQUENCE", sequenceName = "DEBT_SEQUENCE")
    private Long id;

    @Column(name = "AMOUNT")
    private BigDecimal amount;

    @ManyToOne
    @JoinColumn(name = "CUSTOMER_ID")
    private Customer customer;

    /**
     * The mapping targets the TransactionEvent entity, while the field is typed as
     * ConcludedTransaction, and the foreign key is held in AUDIT_EVENT_ID.
     */
    @OneToOne(targetEntity = TransactionEvent.class)
    @JoinColumn(name = "AUDIT_EVENT_ID")
    private ConcludedTransaction transaction;

    @Column(name = "WRITE_OFF_ATTEMPT")
    private int writeOffAttempt;

    /**
     * The jadira PersistentDateTime type keeps the Java value in UTC and stores it in the column
     * using the JVM's zone.
     */
    @Column(name = "LAST_WRITE_OFF_ATTEMPT_TIME")
    @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime", parameters = { @Parameter(name = "databaseZone", value = "jvm"),
            @Parameter(name = "javaZone", value = "UTC") })
    private DateTime lastWriteOffAttemptTime;

    /**
     * The transaction must be non-null because its customer is read here; the debt's customer
     * always comes from the transaction, not from a separate argument.
     */
    public static Debt of(final BigDecimal amount, final ConcludedTransaction transaction) {
        final Debt debt = new Debt();
        debt.setAmount(amount);
        debt.setTransaction(transaction);
        debt.setCustomer(transaction.getCustomer());
        return debt;
    }

    /**
     * Bumps the counter and stamps the current UTC time together, so the count and the time of the
     * last attempt stay in step.
     */
    public void updateWriteOffAttempt() {
        writeOffAttempt++;
        lastWriteOffAttemptTime = DateUtil.nowUtc();
    }

    /**
     * The result is not clamped: writing off 30 from 100 leaves 70, and writing off 120 from 100
     * leaves -20.
     */
    public void decreaseAmount(final BigDecimal writeOffAmount) {
        amount = amount.subtract(writeOffAmount);
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(final BigDecimal amount) {
        this.amount = amount;
    }

    public ConcludedTransaction getTransaction() {
        return transaction;
    }

    public void setTransaction(final ConcludedTransaction transactionEvent) {
        transaction = transactionEvent;
    }

    public int getWriteOffAttempt() {
        return writeOffAttempt;
    }

    public void setWriteOffAttempt(final int writeOffAttempt) {
        this.writeOffAttempt = writeOffAttempt;
    }

    public DateTime getLastWriteOffAttemptTime() {
        return lastWriteOffAttemptTime;
    }

    public void setLastWriteOffAttemptTime(final DateTime lastWriteOffAttemptTime) {
        this.lastWriteOffAttemptTime = lastWriteOffAttemptTime;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(final Customer customer) {
        this.customer = customer;
    }
}
