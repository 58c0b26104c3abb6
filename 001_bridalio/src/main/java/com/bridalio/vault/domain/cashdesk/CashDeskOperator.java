/*
 * Persistent operator of cash desks, identified by a generated id and an external id, with a name,
 * an ENABLED or DISABLED state and a many-to-many list of assigned desks. The of factory starts
 * the state at ENABLED; afterwards enable and disable toggle it, each accepting only the opposite
 * state. The assignment list is changed through addAssignedCashDesk and removeAssignedCashDesk or
 * replaced via its setter.
 */
package com.bridalio.vault.domain.cashdesk;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.commons.lang3.Validate;

@Entity
@Table(name = "CASH_DESK_OPERATOR")
public class CashDeskOperator {

    @Id
    @GeneratedValue(generator = "CASH_DESK_OPERATOR_SEQUENCE")
    @SequenceGenerator(name = "CASH_DESK_OPERATOR_SEQUENCE", sequenceName = "CASH_DESK_OPERATOR_SEQUENCE")
    private Long id;

    @Column(name = "EXTERNAL_ID")
    private String externalId;

    @Column(name = "NAME")
    private String name;

    @Column(name = "STATE")
    @Enumerated(EnumType.STRING)
    private CashDeskOperatorState state;

    /**
     * Owning side of OPERATOR_CASH_DESKS; CashDesk has no mapping back, so assignments are changed
     * only through this list.
     */
    @ManyToMany
    @JoinTable(name = "OPERATOR_CASH_DESKS", joinColumns = {@JoinColumn(name = "CASH_DESK_OPERATOR_ID")},
            inverseJoinColumns = {@JoinColumn(name = "CASH_DESK_ID")})
    private List<CashDesk> assignedCashDesks = new LinkedList<>();


    public static CashDeskOperator of(String externalId, String name) {
        CashDeskOperator operator = new CashDeskOperator();
        operator.setExternalId(externalId);
        operator.setName(name);
        operator.state = CashDeskOperatorState.ENABLED;
        return operator;
    }

    /**
     * Duplicates are not checked, so adding the same desk twice yields two entries.
     */
    public void addAssignedCashDesk(CashDesk cashDesk) {
        assignedCashDesks.add(cashDesk);
    }

    /**
     * Removes only the first matching entry; CashDesk defines no equals, so matching is by
     * instance.
     */
    public void removeAssignedCashDesk(CashDesk cashDesk) {
        assignedCashDesks.remove(cashDesk);
    }

    /**
     * Validate.isTrue throws IllegalArgumentException, unlike the IllegalStateException of
     * CashDesk's transitions, when the state is not DISABLED; a null state, as on an instance not
     * built by of, also fails.
     */
    public void enable() {
        Validate.isTrue(state == CashDeskOperatorState.DISABLED);
        this.state = CashDeskOperatorState.ENABLED;
    }

    public void disable() {
        Validate.isTrue(state == CashDeskOperatorState.ENABLED);
        this.state = CashDeskOperatorState.DISABLED;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CashDesk> getAssignedCashDesks() {
        return assignedCashDesks;
    }

    public void setAssignedCashDesks(List<CashDesk> assignedCashDesks) {
        this.assignedCashDesks = assignedCashDesks;
    }

    public CashDeskOperatorState getState() {
        return state;
    }
}
