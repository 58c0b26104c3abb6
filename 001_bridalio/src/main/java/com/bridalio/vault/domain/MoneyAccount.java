/*
 * Persists money accounts of several kinds in one MONEY_ACCOUNT table, where the TYPE column
 * selects the concrete subclass. It holds the fields the kinds share: name, balance, owner and a
 * soft-delete marker. Subclasses set the in-memory type and add their own balance rules.
 */
package com.bridalio.vault.domain;

import java.math.BigDecimal;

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
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.apache.commons.lang3.Validate;

@Entity
@Table(name = "MONEY_ACCOUNT")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="TYPE")
public abstract class MoneyAccount {

    @Id
    @GeneratedValue(generator = "MONEY_ACCOUNT_SEQUENCE")
    @SequenceGenerator(name = "MONEY_ACCOUNT_SEQUENCE", sequenceName = "MONEY_ACCOUNT_SEQUENCE")
    private Long id;

    @Column(name = "NAME")
    protected String name;

    /**
     * Maps the discriminator column read-only, so Hibernate writes TYPE from the subclass's
     * discriminator value; subclass constructors set this field so it is also correct before a
     * reload.
     */
    @Column(name = "TYPE", insertable = false, updatable = false)
    @Enumerated(EnumType.STRING)
    protected MoneyAccountType type;

    /**
     * Starts at zero, so subclass arithmetic on a new account does not start from null.
     */
    @Column(name = "BALANCE")
    protected BigDecimal balance = BigDecimal.ZERO;

    /**
     * Holds -1 while the account is active; remove() replaces it with the account's own id.
     */
    @Column(name = "DELETED")
    protected Long deleted = -1L;

    @ManyToOne
    @JoinColumn(name = "CUSTOMER_ID")
    protected Customer accountOwner;

    /**
     * Validate.validState throws IllegalStateException only when deleted is null; otherwise
     * deleted is set to the current id, which is still null for an account that was never saved.
     */
    public void remove() {
        Validate.validState(deleted != null, "money account cannot be in removed state");
        this.deleted = this.id;
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public MoneyAccountType getType() {
        return type;
    }

    public Customer getAccountOwner() {
        return accountOwner;
    }

    public void setAccountOwner(final Customer accountOwner) {
        this.accountOwner = accountOwner;
    }
}
