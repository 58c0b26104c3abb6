/*
 * JPA entity for one session on an Spm, tied to a Customer and holding the RechargingSessions
 * opened within it. The of factory sets the Spm, type, state and creation time but not the
 * customer, which setCustomer supplies later; RechargingSession.getCustomer reads the customer
 * through this entity. Recharging sessions load lazily by default, and every operation cascades to
 * them from here.
 */
package com.bridalio.vault.domain.spm;

import com.bridalio.vault.domain.Customer;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "SPM_USER_SESSION")
public class UserSession {

    @Id
    @GeneratedValue(generator = "SPM_USER_SESSION_SEQUENCE")
    @SequenceGenerator(name = "SPM_USER_SESSION_SEQUENCE", sequenceName = "SPM_USER_SESSION_SEQUENCE")
    private Long id;

    /**
     * Null after of until setCustomer is called; until then RechargingSession.getCustomer returns
     * null.
     */
    @ManyToOne
    @JoinColumn(name = "CUSTOMER_ID")
    private Customer customer;

    @ManyToOne
    @JoinColumn(name = "SPM_ID")
    private Spm spm;

    @Enumerated(EnumType.STRING)
    private UserSessionType type;

    @Enumerated(EnumType.STRING)
    private UserSessionState state;

    @Column(name = "CREATED_DATE")
    @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime", parameters = {
            @Parameter(name = "databaseZone", value = "jvm"), @Parameter(name = "javaZone", value = "UTC") })
    private DateTime createdDate;

    /**
     * Inverse side, mapped by RechargingSession.userSession, so adding to this list alone writes
     * no foreign key. CascadeType.ALL still persists added sessions, so each one must also have
     * its userSession set. The list is lazy by default, so reading it outside an open persistence
     * context can fail.
     */
    @OneToMany(mappedBy = "userSession", cascade = { CascadeType.ALL })
    private List<RechargingSession> rechargingSessions = new ArrayList<>();

    /**
     * Argument order differs from the other factories here: createdDate comes before state.
     */
    public static UserSession of(final Spm spm, final UserSessionType type, final DateTime createdDate,
            final UserSessionState state) {
        final UserSession userSession = new UserSession();
        userSession.setSpm(spm);
        userSession.setType(type);
        userSession.setCreatedDate(createdDate);
        userSession.setState(state);

        return userSession;

    }

    public Long getId() {
        return this.id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public Customer getCustomer() {
        return this.customer;
    }

    public void setCustomer(final Customer customer) {
        this.customer = customer;
    }

    public Spm getSpm() {
        return this.spm;
    }

    public void setSpm(final Spm spm) {
        this.spm = spm;
    }

    public UserSessionType getType() {
        return this.type;
    }

    public void setType(final UserSessionType type) {
        this.type = type;
    }

    public UserSessionState getState() {
        return this.state;
    }

    public void setState(final UserSessionState state) {
        this.state = state;
    }

    public DateTime getCreatedDate() {
        return this.createdDate;
    }

    public void setCreatedDate(final DateTime createdDate) {
        this.createdDate = createdDate;
    }

    public List<RechargingSession> getRechargingSessions() {
        return this.rechargingSessions;
    }

    public void setRechargingSessions(final List<RechargingSession> rechargingSessions) {
        this.rechargingSessions = rechargingSessions;
    }

 
}
