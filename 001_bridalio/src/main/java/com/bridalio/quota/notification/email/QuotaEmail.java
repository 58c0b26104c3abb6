/*
 * Persistent record of a quota notification email, stored in the QUOTA_EMAIL table with an id
 * drawn from a database sequence. Each of the three constructors fills only the message fields it
 * is given, leaving the others null, and stamps createDate with the current time, copying it into
 * lastAttemptDate so the two start equal. The attempt counter starts at zero and changes only
 * through incrementAttempt. setLastAttemptDate is the only other mutator, so a caller that retries
 * sending must call both to record each attempt.
 */
package com.bridalio.quota.notification.email;

import java.time.ZonedDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "QUOTA_EMAIL")
public class QuotaEmail {

    /**
     * Stays null until the entity is persisted, because the value comes from QUOTA_EMAIL_SEQUENCE;
     * toString prints id=null for a new, unsaved email.
     */
    @Id
    @GeneratedValue(generator = "QUOTA_EMAIL_SEQUENCE")
    @SequenceGenerator(name = "QUOTA_EMAIL_SEQUENCE", sequenceName = "QUOTA_EMAIL_SEQUENCE")
    private Long id;

    @Column(name = "SENDER")
    private String sender;

    @Column(name = "SUBJECT_GUID")
    private String subjectGuid;

    @Column(name = "RECIPIENT_EMAIL")
    private String recipientEmail;

    @Column(name = "ADMINISTRATOR_EMAIL")
    private String administratorEmail;

    @Column(name = "SUBJECT")
    private String subject;

    @Column(name = "BODY")
    private String body;

    /**
     * Stored through the Jadira ZonedDateTime user type, as is lastAttemptDate below.
     */
    @Column(name = "CREATE_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.threeten.PersistentZonedDateTime")
    private ZonedDateTime createDate;

    @Column(name = "LAST_ATTEMPT_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.threeten.PersistentZonedDateTime")
    private ZonedDateTime lastAttemptDate;

    /**
     * A primitive int, so a newly built email starts at 0 attempts and the column can never be
     * read back as null.
     */
    @Column(name = "ATTEMPT")
    private int attempt;

    /**
     * Leaves every field at its default so JPA can fill it when loading a row.
     */
    public QuotaEmail() {
    }

    /**
     * Builds an email with no subjectGuid and no recipientEmail; both stay null.
     */
    public QuotaEmail(String sender, String administratorEmail, String subject, String body) {
        this.sender = sender;
        this.subject = subject;
        this.body = body;
        this.administratorEmail = administratorEmail;
        this.createDate = ZonedDateTime.now();
        // Starting equal to createDate means an email that has never been sent reads as last
        // attempted at its creation time.
        this.lastAttemptDate = createDate;
    }

    /**
     * Sets subjectGuid but leaves recipientEmail null.
     */
    public QuotaEmail(String sender, String subjectGuid, String administratorEmail, String subject, String body) {
        this.sender = sender;
        this.subjectGuid = subjectGuid;
        this.subject = subject;
        this.body = body;
        this.administratorEmail = administratorEmail;
        this.createDate = ZonedDateTime.now();
        this.lastAttemptDate = createDate;
    }

    /**
     * Argument order differs from the field order: subjectGuid comes before recipientEmail, and
     * administratorEmail comes after both. Because all six are Strings, swapped arguments still
     * compile.
     */
    public QuotaEmail(String sender, String subjectGuid, String recipientEmail, String administratorEmail, String subject, String body) {
        this.sender = sender;
        this.subjectGuid = subjectGuid;
        this.recipientEmail = recipientEmail;
        this.subject = subject;
        this.body = body;
        this.administratorEmail = administratorEmail;
        this.createDate = ZonedDateTime.now();
        this.lastAttemptDate = createDate;
    }

    /**
     * Does not touch lastAttemptDate; callers update that separately through setLastAttemptDate.
     */
    public void incrementAttempt() {
        this.attempt++;
    }

    public Long getId() {
        return id;
    }

    public String getSender() {
        return sender;
    }

    public String getSubjectGuid() {
        return subjectGuid;
    }

    public String getRecipientEmail() {
        return recipientEmail;
    }

    public String getAdministratorEmail() {
        return administratorEmail;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public ZonedDateTime getCreateDate() {
        return createDate;
    }

    public ZonedDateTime getLastAttemptDate() {
        return lastAttemptDate;
    }

    public void setLastAttemptDate(ZonedDateTime lastAttemptDate) {
        this.lastAttemptDate = lastAttemptDate;
    }


    public int getAttempt() {
        return attempt;
    }

    @Override
    public String toString() {
        // Leaves out body, subjectGuid and recipientEmail, so log lines stay short.
        return "Email{" +
                "id=" + id +
                ", attempt=" + attempt +
                ", createDate=" + createDate +
                ", lastAttemptDate=" + lastAttemptDate +
                ", administratorEmail='" + administratorEmail + '\'' +
                ", sender='" + sender + '\'' +
                ", subject='" + subject + '\'' +
                '}';
    }
}
