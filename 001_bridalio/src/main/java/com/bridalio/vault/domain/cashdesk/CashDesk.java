/*
 * Persistent cash desk that holds a money balance and moves through a small state machine: openFor
 * and close switch between OPEN and CLOSED and set or clear the current operator, enable and
 * disable switch between DISABLED and CLOSED, and remove ends in REMOVED. Balance changes go
 * through increaseBalance and decreaseBalance, with hasSufficientBalanceForWithdrawal as a
 * separate check. The two factories build unsaved desks; the second also binds a merchant, which
 * canBeOpened needs for non-general desks.
 */
package com.bridalio.vault.domain.cashdesk;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.apiuser.ApiUserState;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEvent;

import java.math.BigDecimal;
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
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.commons.lang3.Validate;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "CASH_DESK")
public class CashDesk {

    @Id
    @GeneratedValue(generator = "CASH_DESK_SEQUENCE")
    @SequenceGenerator(name = "CASH_DESK_SEQUENCE", sequenceName = "CASH_DESK_SEQUENCE")
    private Long id;

    @Column(name = "NAME")
    private String name;

    @Enumerated(EnumType.STRING)
    private CashDeskState state;

    /**
     * Stays -1 until the desk is removed, then takes the desk's own id, so each removed row
     * carries a distinct value while all live rows share -1. Both remove and setState(REMOVED)
     * write it.
     */
    @Column(name = "DELETED")
    private Long deleted = -1L;

    @Column(name = "BALANCE")
    private BigDecimal balance;

    @Column(name = "HISTORY_ENABLED")
    private boolean historyEnabled;

    @Column(name = "TYPE")
    @Enumerated(EnumType.STRING)
    private CashDeskType type;

    @ManyToOne
    @JoinColumn(name = "API_USER_ID")
    private ApiUser merchant;

    @ManyToOne
    @JoinColumn(name = "CURRENT_OPERATOR_ID")
    private CashDeskOperator currentOperator;

    /**
     * Events recorded since the list was last cleared, linked through a join table rather than a
     * column on the event; SUBSELECT loads the lists of several desks in one extra query.
     * clearUnclosedEvents empties it.
     */
    @OneToMany
    @Fetch(FetchMode.SUBSELECT)
    @JoinTable(name = "CASH_DESK_UNCLOSED_EVENTS", joinColumns = {@JoinColumn(name = "CASH_DESK_ID")},
            inverseJoinColumns = {@JoinColumn(name = "AUDIT_EVENT_ID")})
    private List<CashDeskEvent> unclosedEvents = new ArrayList<>();

    public static CashDesk of(CashDeskType type, String name, CashDeskState state, boolean historyEnabled, BigDecimal initialBalance) {
        CashDesk cashDesk = new CashDesk();
        cashDesk.setType(type);
        cashDesk.setName(name);
        cashDesk.setState(state);
        cashDesk.setHistoryEnabled(historyEnabled);
        cashDesk.setBalance(initialBalance);
        return cashDesk;
    }

    /**
     * Merchant variant: always creates a desk with history disabled and the given merchant,
     * delegating the other fields to the general factory.
     */
    public static CashDesk of(CashDeskType type, ApiUser merchant, String name, CashDeskState state, BigDecimal initialBalance) {
        CashDesk cashDesk = CashDesk.of(type, name, state, false, initialBalance);
        cashDesk.setMerchant(merchant);
        return cashDesk;
    }

    /**
     * No floor is enforced here, so the balance may go negative unless
     * hasSufficientBalanceForWithdrawal is checked first; a null balance throws
     * NullPointerException.
     */
    public void decreaseBalance(BigDecimal amount) {
        balance = balance.subtract(amount);
    }

    public void increaseBalance(BigDecimal amount) {
        balance = balance.add(amount);
    }

    /**
     * Only an OPEN desk is rejected, with IllegalStateException from validState; any other state
     * becomes OPEN with the given operator.
     */
    public void openFor(CashDeskOperator operator) {
        Validate.validState(state != CashDeskState.OPEN, "Cash desk must not be in open state");
        this.state = CashDeskState.OPEN;
        this.currentOperator = operator;
    }

    public void close() {
        Validate.validState(state == CashDeskState.OPEN, "Cash desk must be in open state");
        this.state = CashDeskState.CLOSED;
        this.currentOperator = null;
    }

    /**
     * GENERAL desks short-circuit to true; for any other type the merchant is dereferenced, so it
     * must be set, as only the merchant factory does, and must be ENABLED.
     */
    public boolean canBeOpened() {
        return type == CashDeskType.GENERAL || merchant.getState() == ApiUserState.ENABLED;
    }

    public void clearUnclosedEvents() {
        unclosedEvents.clear();
    }

    /**
     * Compares the remainder with zero via compareTo, so scale is ignored: balance 100.00 and
     * amount 100 give 0.00, which passes; amount 100.01 gives -0.01, which fails.
     */
    public boolean hasSufficientBalanceForWithdrawal(BigDecimal amount) {
        return balance.subtract(amount).compareTo(BigDecimal.ZERO) >= 0;
    }

    /**
     * Only DISABLED may be enabled, and it returns to CLOSED, never straight to OPEN; disable
     * likewise accepts only CLOSED.
     */
    public void enable() {
        Validate.validState(state == CashDeskState.DISABLED, "Cash desk must be in disabled state");
        this.state = CashDeskState.CLOSED;
    }

    public void disable() {
        Validate.validState(state == CashDeskState.CLOSED, "Cash desk must be in closed state");
        this.state = CashDeskState.DISABLED;
    }

    /**
     * Allowed from CLOSED or DISABLED, so an open desk must be closed first. The operator is
     * cleared and deleted takes the id, which is null until the entity has been given one.
     */
    public void remove() {
        Validate.validState(state != CashDeskState.REMOVED && state != CashDeskState.OPEN, "Cash desk cannot be in removed or open state");
        this.state = CashDeskState.REMOVED;
        this.deleted = this.id;
        this.currentOperator = null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CashDeskState getState() {
        return state;
    }

    /**
     * Unlike remove, this skips all state checks and leaves the current operator in place, but
     * still copies the id into deleted when set to REMOVED.
     */
    public void setState(CashDeskState state) {
        this.state = state;
        if (state == CashDeskState.REMOVED) {
            this.deleted = this.id;
        }
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public CashDeskOperator getCurrentOperator() {
        return currentOperator;
    }

    public void setCurrentOperator(CashDeskOperator currentOperator) {
        this.currentOperator = currentOperator;
    }

    public CashDeskType getType() {
        return type;
    }

    public void setType(CashDeskType type) {
        this.type = type;
    }

    public ApiUser getMerchant() {
        return merchant;
    }

    public void setMerchant(ApiUser merchant) {
        this.merchant = merchant;
    }

    public List<CashDeskEvent> getUnclosedEvents() {
        return unclosedEvents;
    }

    public void setUnclosedEvents(List<CashDeskEvent> unclosedEvents) {
        this.unclosedEvents = unclosedEvents;
    }

    public boolean isHistoryEnabled() {
        return historyEnabled;
    }

    public void setHistoryEnabled(boolean historyEnabled) {
        this.historyEnabled = historyEnabled;
    }
}
