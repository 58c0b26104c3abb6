/*
 * JPA entity for an identifier known to the quota system, adding a sequence id, a guid, a group
 * name and a status to the inherited name. New instances come from ofGuidAndName and start
 * ENABLED; delete only changes the status to REMOVED, so the row stays.
 */
package com.bridalio.quota.system.quotaidentifier;

import com.bridalio.quota.shared.Identifier;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * An identifier known to the quota system; identifiers of one group (e.g. PRINT and COPY) exclude each other.
 */
@Entity
@Table(name = "QUOTA_IDENTIFIER")
public class QuotaIdentifier extends Identifier {

    @Id
    @GeneratedValue(generator = "QUOTA_IDENTIFIER_SEQUENCE")
    @SequenceGenerator(name = "QUOTA_IDENTIFIER_SEQUENCE", sequenceName = "QUOTA_IDENTIFIER_SEQUENCE")
    private Long id;

    @Column(name = "GUID")
    private String guid;

    /**
     * No code here sets it; it comes from the GROUP_NAME column when the entity is loaded.
     */
    @Column(name = "GROUP_NAME")
    private String group;

    @Enumerated(EnumType.STRING)
    @Column(name = "STATUS")
    private QuotaIdentifierStatus status;

    protected QuotaIdentifier() {
    }

    private QuotaIdentifier(String guid, String name) {
        super(name);
        this.guid = guid;
        this.status = QuotaIdentifierStatus.ENABLED;
    }

    public static QuotaIdentifier ofGuidAndName(String guid, String name) {
        return new QuotaIdentifier(guid, name);
    }

    /**
     * Package-private, so only the quotaidentifier package can mark identifiers as removed.
     */
    void delete() {
        status = QuotaIdentifierStatus.REMOVED;
    }

    public String getGuid() {
        return guid;
    }

    public String getGroup() {
        return group;
    }
}
