/*
 * Persists one machine as a JPA entity. of builds it from a state, an authorization state and four
 * device values, and names it after its serial number. A list links it to the SpmDepositEvent rows
 * not yet covered by a closure through a join table. Serial number and MAC address have no
 * setters, so they keep their creation values, while name, IP address, firmware version and both
 * states can change.
 */
package com.bridalio.vault.domain.spm;

import com.bridalio.vault.domain.spm.audit.SpmDepositEvent;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A self-service payment machine, known by its serial number; its deposits since the last closure are unclosed.
 */
@Entity
@Table(name = "SPM")
public class Spm {

    @Id
    @GeneratedValue(generator = "SPM_SEQUENCE")
    @SequenceGenerator(name = "SPM_SEQUENCE", sequenceName = "SPM_SEQUENCE")
    private Long id;

    @Column(name = "NAME")
    private String name;

    /**
     * Set only by of, so it stays as the device first reported it.
     */
    @Column(name = "SERIAL_NUMBER")
    private String serialNumber;

    @Column(name = "MAC_ADDRESS")
    private String macAddress;

    @Column(name = "IP_ADDRESS")
    private String ipAddress;

    @Column(name = "FIRMWARE_VERSION")
    private String firmwareVersion;

    /**
     * Both state enums are stored by constant name, so renaming a constant leaves existing rows
     * unreadable.
     */
    @Column(name = "STATE")
    @Enumerated(EnumType.STRING)
    private SpmState state;

    @Column(name = "AUTHORIZATION_STATE")
    @Enumerated(EnumType.STRING)
    private SpmAuthorizationState authorizationState;

    /**
     * The SPM_UNCLOSED_DEPOSITS join table pairs machine and event ids. Removing an event from the
     * list deletes only its pair, since no cascade is set. With SUBSELECT, touching the list of
     * one machine from a multi-machine query loads the lists of all those machines in a single
     * extra query instead of one query per machine.
     */
    @OneToMany
    @Fetch(FetchMode.SUBSELECT)
    @JoinTable(name = "SPM_UNCLOSED_DEPOSITS", joinColumns = {@JoinColumn(name = "SPM_ID")},
            inverseJoinColumns = {@JoinColumn(name = "AUDIT_EVENT_ID")})
    private List<SpmDepositEvent> unclosedDeposits = new ArrayList<>();

    public static Spm of(SpmState state, SpmAuthorizationState authorizationState, String serialNumber, String macAddress,
                         String ipAddress, String firmwareVersion) {
        Spm spm = new Spm();
        spm.state = state;
        spm.authorizationState = authorizationState;
        // The name starts as a copy of the serial number, so a new machine has a readable name
        // until setName changes it.
        spm.name = serialNumber;
        spm.serialNumber = serialNumber;
        spm.macAddress = macAddress;
        spm.ipAddress = ipAddress;
        spm.firmwareVersion = firmwareVersion;
        return spm;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public SpmState getState() {
        return state;
    }

    public void setState(SpmState state) {
        this.state = state;
    }

    public SpmAuthorizationState getAuthorizationState() {
        return authorizationState;
    }

    public void setAuthorizationState(SpmAuthorizationState authorizationState) {
        this.authorizationState = authorizationState;
    }

    /**
     * Returns the mapped list itself, not a copy, so adding or removing through it changes the
     * stored links.
     */
    public List<SpmDepositEvent> getUnclosedDeposits() {
        return unclosedDeposits;
    }
}
