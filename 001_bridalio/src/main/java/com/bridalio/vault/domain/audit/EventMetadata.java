/*
 * Stores key-value string pairs in the EVENT_METADATA table. Its concrete kinds share that table,
 * are told apart by the DISCRIMINATOR column, and take ids from EVENT_METADATA_SEQUENCE. The key
 * and value are written through the setters.
 */
package com.bridalio.vault.domain.audit;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Key-value pair attached to an audit event.
 */
@Entity
@Table(name = "EVENT_METADATA")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "DISCRIMINATOR")
public abstract class EventMetadata {

    @Id
    @GeneratedValue(generator = "EVENT_METADATA_SEQUENCE")
    @SequenceGenerator(name = "EVENT_METADATA_SEQUENCE", sequenceName = "EVENT_METADATA_SEQUENCE")
    private Long id;

    @Column(name = "KEY")
    private String key;

    @Column(name = "VALUE")
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
