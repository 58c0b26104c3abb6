/*
 * Maps the shared NOTIFICATION table for every notification kind through single-table inheritance
 * keyed by the DISCRIMINATOR column. It carries the per-kind settings: an on/off flag, a locale, a
 * recipient choice, an administration address and an owned EmailTemplate. All of these are read
 * and changed through plain getters and setters with no checks. The type is read back from the
 * discriminator column rather than set in code.
 */
package com.bridalio.vault.domain.notification;

import java.util.Locale;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Configuration of one kind of notification e-mail; one row per {@link NotificationType}, created with the schema.
 */
@Entity
@Table(name = "NOTIFICATION")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "DISCRIMINATOR")
public abstract class Notification {

    @Id
    @GeneratedValue(generator = "NOTIFICATION_SEQUENCE")
    @SequenceGenerator(name = "NOTIFICATION_SEQUENCE", sequenceName = "NOTIFICATION_SEQUENCE")
    private Long id;

    /**
     * Maps the discriminator column a second time as a read-only enum. insertable and updatable
     * false leave writing the column to Hibernate's discriminator handling. Because of
     * EnumType.STRING, a stored discriminator value must match a NotificationType constant name
     * for the row to load.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "DISCRIMINATOR", insertable = false, updatable = false)
    private NotificationType type;

    /**
     * CascadeType.ALL makes persisting, merging or deleting a Notification do the same to its
     * template, so a fresh template passed to setTemplate is saved along with the notification.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "EMAIL_TEMPLATE_ID")
    private EmailTemplate template;

    @Column(name = "ENABLED")
    private boolean enabled;

    /**
     * Hibernate's built-in Locale mapping stores this as text.
     */
    @Column(name = "LOCALE")
    private Locale locale;

    /**
     * Stored by constant name, so renaming a Recipient constant leaves existing rows with values
     * that no longer load.
     */
    @Column(name = "RECIPIENT")
    @Enumerated(EnumType.STRING)
    private Recipient recipient;

    @Column(name = "ADMINISTRATION_EMAIL")
    private String administrationEmail;

    public Long getId() {
        return id;
    }

    public NotificationType getType() {
        return type;
    }

    public EmailTemplate getTemplate() {
        return template;
    }

    public void setTemplate(EmailTemplate template) {
        this.template = template;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Recipient getRecipient() {
        return recipient;
    }

    public void setRecipient(Recipient recipient) {
        this.recipient = recipient;
    }

    public String getAdministrationEmail() {
        return administrationEmail;
    }

    public void setAdministrationEmail(String administrationEmail) {
        this.administrationEmail = administrationEmail;
    }
}
