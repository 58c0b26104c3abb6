/*
 * JPA entity for the quota notification e-mail settings. All subclasses are stored in one shared
 * table, told apart by the DISCRIMINATOR column, and each row holds whether it is on, the
 * administrator address, sender, subject and body. Only the editable fields have setters, while
 * JPA sets id and type.
 */
package com.bridalio.quota.notification;

import com.bridalio.vault.domain.notification.NotificationType;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * A notification of the quota system, sent to the administrator e-mail address; one row per type, created with the schema.
 */
@Entity
@Table(name = "QUOTA_NOTIFICATION")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "DISCRIMINATOR")
public abstract class QuotaNotification {

    /**
     * Generated from the database sequence when the entity is first persisted.
     */
    @Id
    @GeneratedValue(generator = "QUOTA_NOTIFICATION_SEQUENCE")
    @SequenceGenerator(name = "QUOTA_NOTIFICATION_SEQUENCE", sequenceName = "QUOTA_NOTIFICATION_SEQUENCE")
    private Long id;

    /**
     * Read from the discriminator column but never written through this field. JPA writes the
     * subclass's discriminator value, and that value must be a NotificationType constant name for
     * the STRING mapping to load.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "DISCRIMINATOR", insertable = false, updatable = false)
    private NotificationType type;

    @Column(name = "ENABLED")
    private boolean enabled;

    @Column(name = "ADMINISTRATOR_EMAIL")
    private String administratorEmail;

    @Column(name = "SENDER")
    private String sender;

    @Column(name = "SUBJECT")
    private String subject;

    @Column(name = "BODY")
    private String body;

    public NotificationType getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAdministratorEmail() {
        return administratorEmail;
    }

    public void setAdministratorEmail(String administratorEmail) {
        this.administratorEmail = administratorEmail;
    }

    /**
     * The recipient is always the administrator address, so changing it means calling
     * setAdministratorEmail.
     */
    public String getRecipient() {
        return administratorEmail;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
