/*
 * Holds the sender, subject and body text that a Notification reaches through its one-to-one
 * template link, as a mutable JPA entity with a setter for each field and no constructor logic.
 */
package com.bridalio.vault.domain.notification;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Sender, subject and FreeMarker body of the e-mails of a notification.
 */
@Entity
@Table(name = "EMAIL_TEMPLATE")
public class EmailTemplate {

    /**
     * Assigned from EMAIL_TEMPLATE_SEQUENCE on persist. The owning Notification cascades all
     * operations here, so saving it saves a new template too.
     */
    @Id
    @GeneratedValue(generator = "EMAIL_TEMPLATE_SEQUENCE")
    @SequenceGenerator(name = "EMAIL_TEMPLATE_SEQUENCE", sequenceName = "EMAIL_TEMPLATE_SEQUENCE")
    private Long id;

    @Column(name = "SENDER")
    private String sender;

    @Column(name = "SUBJECT")
    private String subject;

    @Column(name = "BODY")
    private String body;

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
