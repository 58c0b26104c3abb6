/*
 * Holds one queued notification e-mail as a JPA entity. The public constructor fills sender,
 * administration address, subject and body and stamps the creation time; the recipient customer is
 * attached afterwards through setRecipient. The attempt counter and the last-attempt time change
 * only through incrementAttempt and setLastAttemptDate. These two are independent, so updating one
 * leaves the other as it was.
 */
package com.bridalio.vault.domain.notification;

import com.bridalio.vault.domain.Customer;

import javax.persistence.Column;
import javax.persistence.Entity;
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
 * A notification e-mail waiting to be sent, to the customer if set, else to the administration e-mail address.
 */
@Entity
@Table(name = "EMAIL")
public class Email {

    /**
     * Null until Hibernate assigns a value from EMAIL_SEQUENCE at persist, so toString shows it as
     * null for an unsaved e-mail.
     */
    @Id
    @GeneratedValue(generator = "EMAIL_SEQUENCE")
    @SequenceGenerator(name = "EMAIL_SEQUENCE", sequenceName = "EMAIL_SEQUENCE")
    private Long id;

    @Column(name = "SENDER")
    private String sender;

    /**
     * The constructor does not set this, so it stays null, and the row has a null RECIPIENT_ID,
     * unless setRecipient is called before saving.
     */
    @ManyToOne
    @JoinColumn(name = "RECIPIENT_ID")
    private Customer recipient;

    @Column(name = "ADMINISTRATION_EMAIL")
    private String administrationEmail;

    @Column(name = "SUBJECT")
    private String subject;

    @Column(name = "BODY")
    private String body;

    /**
     * With databaseZone jvm and javaZone UTC the instant is stored in the JVM's default zone and
     * read back as UTC, so a reloaded value is the same instant but may carry a different zone
     * than DateTime.now() gave.
     */
    @Column(name = "CREATE_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime", parameters = {
            @Parameter(name = "databaseZone", value = "jvm"), @Parameter(name = "javaZone", value = "UTC") })
    private DateTime createDate;

    @Column(name = "LAST_ATTEMPT_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime", parameters = {
            @Parameter(name = "databaseZone", value = "jvm"), @Parameter(name = "javaZone", value = "UTC") })
    private DateTime lastAttemptDate;

    /**
     * A primitive int, so a new e-mail starts at 0, and each incrementAttempt call adds exactly
     * one.
     */
    @Column(name = "ATTEMPT")
    private int attempt;

    /**
     * JPA needs a no-argument constructor to build the entity when loading rows; being protected
     * steers other code to the public constructor.
     */
    protected Email() {
    }

    public Email(String sender, String administrationEmail, String subject, String body) {
        this.sender = sender;
        this.administrationEmail = administrationEmail;
        this.subject = subject;
        this.body = body;
        this.createDate = DateTime.now();
        // Starts equal to the creation time, so an e-mail that was never tried still has a
        // non-null LAST_ATTEMPT_DATE.
        this.lastAttemptDate = createDate;
    }

    public void incrementAttempt() {
        attempt++;
    }

    public Long getId() {
        return id;
    }

    public String getSender() {
        return sender;
    }

    public Customer getRecipient() {
        return recipient;
    }

    public void setRecipient(Customer recipient) {
        this.recipient = recipient;
    }

    public String getAdministrationEmail() {
        return administrationEmail;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public void setLastAttemptDate(DateTime lastAttemptDate) {
        this.lastAttemptDate = lastAttemptDate;
    }

    @Override
    public String toString() {
        // %d with a null id prints null, so an unsaved e-mail reads as "id: null, ..., attempt:
        // 0".
        return String.format("id: %d, sender: %s, subject: %s, attempt: %d", id, sender, subject, attempt);
    }
}
