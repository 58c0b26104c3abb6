/*
 * Base entity for quota audit events. All subclasses are stored in the single QUOTA_AUDIT_EVENT
 * table and told apart by the DISCRIMINATOR column. Ids are drawn from QUOTA_AUDIT_EVENT_SEQUENCE.
 */
package com.bridalio.vault.engine.quota;

import com.bridalio.quota.util.DateUtil;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "QUOTA_AUDIT_EVENT")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "DISCRIMINATOR")
public class QuotaAuditEvent {

    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "QUOTA_AUDIT_EVENT_SEQUENCE")
    @SequenceGenerator(name = "QUOTA_AUDIT_EVENT_SEQUENCE", sequenceName = "QUOTA_AUDIT_EVENT_SEQUENCE")
    private Long id;

    /**
     * Set to the current UTC time when the object is constructed, so each event is stamped at
     * creation unless setDate replaces it.
     */
    @Column(name = "CREATED_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.threeten.PersistentLocalDateTime")
    private LocalDateTime date = DateUtil.nowUtc();

    /**
     * Protected no-argument constructor for the persistence provider and the subclasses.
     */
    protected QuotaAuditEvent() {
    }

    Long getId() {
        return id;
    }

    LocalDateTime getDate() {
        return date;
    }

    void setDate(LocalDateTime date) {
        this.date = date;
    }
}
