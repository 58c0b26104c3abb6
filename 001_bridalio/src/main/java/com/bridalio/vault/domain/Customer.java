/*
 * JPA entity for a customer and everything it owns: a personal money account, per-merchant money
 * accounts, open transactions, debts and links to periodic recharges. Its lifecycle moves between
 * ENABLED and DISABLED, and remove() is a soft delete that no later enable or disable can undo,
 * guarded by Validate checks. Lookup helpers pick a customer's virtual account for a merchant and
 * find a transaction by its provided id. Totals are summed from the transactions and debts as
 * BigDecimal.
 */
package com.bridalio.vault.domain;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.util.Validate;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@Entity
public class Customer {

    @Id
    @GeneratedValue(generator = "CUSTOMER_SEQUENCE")
    @SequenceGenerator(name = "CUSTOMER_SEQUENCE", sequenceName = "CUSTOMER_SEQUENCE")
    private Long id;

    @Column(name = "GUID")
    private String guid;

    @Column(name = "NAME")
    private String name;

    @Column(name = "LOOKUP_KEY")
    private String lookupKey;

    @Column(name = "STATE")
    @Enumerated(EnumType.STRING)
    private CustomerState state;

    /**
     * -1 marks a live customer; remove() sets this to the customer's own id, which is what
     * isDeleted tests for.
     */
    @Column(name = "DELETED")
    private Long deleted = -1L;

    @OneToOne
    @JoinColumn(name = "PERSONAL_MONEY_ACCOUNT_ID")
    private PersonalMoneyAccount personalMoneyAccount;

    @OneToMany(mappedBy = "customer", cascade = CascadeType.ALL)
    private List<OpenTransaction> openTransactions = new LinkedList<>();

    /**
     * This is the inverse side (mappedBy accountOwner), so the stored link comes from each
     * account's owner field. It is loaded eagerly and may hold any MoneyAccount subtype, which is
     * why the getters filter down to VirtualMoneyAccount.
     */
    @OneToMany(targetEntity = MoneyAccount.class, mappedBy = "accountOwner", fetch = FetchType.EAGER)
    private Set<MoneyAccount> virtualMoneyAccounts = new HashSet<>();

    @OneToMany(mappedBy = "customer", cascade = CascadeType.ALL)
    private List<Debt> debts = new LinkedList<>();

    @ManyToMany(targetEntity = PeriodicRecharge.class)
    @JoinTable(name = "CUSTOMER_RECHARGES",
            joinColumns = @JoinColumn(name = "CUSTOMER_ID"),
            inverseJoinColumns = @JoinColumn(name = "PERIODIC_RECHARGE_ID"))
    private Set<PeriodicRecharge> periodicRecharges = new HashSet<>();


    /**
     * The new customer has no id, deleted stays at -1 and all collections start empty.
     */
    public static Customer of(String guid, String name, String lookupKey, CustomerState state) {
        Customer customer = new Customer();
        customer.setGuid(guid);
        customer.setName(name);
        customer.setLookupKey(lookupKey);
        customer.setState(state);
        return customer;
    }

    public void addVirtualMoneyAccount(VirtualMoneyAccount moneyAccount) {
        virtualMoneyAccounts.add(moneyAccount);
    }

    public void enable() {
        // Works from any state except REMOVED; a removed customer fails Validate with
        // INVALID_STATE.
        Validate.isTrue(state != CustomerState.REMOVED, ErrorMessageKey.INVALID_STATE, "Cannot enable removed account");
        state = CustomerState.ENABLED;
    }

    public void disable() {
        Validate.isTrue(state != CustomerState.REMOVED, ErrorMessageKey.INVALID_STATE, "Cannot disable removed account");
        state = CustomerState.DISABLED;
    }

    /**
     * The guard uses isDeleted rather than state. The loop calls remove() on every account in the
     * set, including any non-virtual ones. Clearing the set drops the rows in the
     * CUSTOMER_RECHARGES join table. For example, with id 42, deleted goes from -1 to 42, so
     * isDeleted becomes true.
     */
    public void remove() {
        Validate.isTrue(!isDeleted(), ErrorMessageKey.INVALID_STATE, "Cannot remove already removed customer id [%d]", id);
        for (MoneyAccount account: virtualMoneyAccounts) {
            account.remove();
        }
        periodicRecharges.clear();
        deleted = id;
        state = CustomerState.REMOVED;
    }

    public boolean isDeleted() {
        // Null-safe value comparison of the two Longs. For an unsaved customer (id null) it is
        // false before removal, because -1 does not equal null.
        return ObjectUtils.equals(deleted, id);
    }

    /**
     * Returns the first virtual account whose merchant id equals the given merchant's id, or null
     * if none does. The set is a HashSet, so if several match, which one comes back depends on
     * iteration order. Each matching merchant's id must be non-null.
     */
    public VirtualMoneyAccount getVirtualAccountFor(final ApiUser merchantAccount) {
        Predicate<VirtualMoneyAccount> virtualAccountForMerchant = new Predicate<VirtualMoneyAccount>() {
            @Override
            public boolean apply(VirtualMoneyAccount input) {
                return input.getMerchantAccount() != null && input.getMerchantAccount().getId().equals(merchantAccount.getId());
            }
        };
        return FluentIterable.from(virtualMoneyAccounts)
            .filter(VirtualMoneyAccount.class)
            .filter(virtualAccountForMerchant)
            .first()
            .orNull();
    }

    /**
     * Same search as the ApiUser overload; the primitive id is boxed to Long for the equals
     * comparison.
     */
    public VirtualMoneyAccount getVirtualAccountFor(final long merchantAccountId) {
        Predicate<VirtualMoneyAccount> virtualAccountForMerchant = new Predicate<VirtualMoneyAccount>() {
            @Override
            public boolean apply(VirtualMoneyAccount input) {
                return input.getMerchantAccount() != null && input.getMerchantAccount().getId().equals(merchantAccountId);
            }
        };
        return FluentIterable.from(virtualMoneyAccounts)
            .filter(VirtualMoneyAccount.class)
            .filter(virtualAccountForMerchant)
            .first()
            .orNull();
    }

    public Collection<VirtualMoneyAccount> getVirtualAccounts() {
        // Copies into a new list, so changes to the result do not alter the customer's account
        // set.
        return Lists.newArrayList(FluentIterable.from(virtualMoneyAccounts).filter(VirtualMoneyAccount.class));
    }

    /**
     * Returns null when no open transaction has this provided id; a null transactionId would throw
     * on equals.
     */
    public OpenTransaction getOpenTransactionByProvidedId(final String transactionId) {
        return Iterables.find(openTransactions, new Predicate<OpenTransaction>() {
            @Override
            public boolean apply(OpenTransaction input) {
                return transactionId.equals(input.getProvidedId());
            }
        }, null);
    }

    /**
     * Sums amounts across all open transactions, giving zero when there are none; each
     * transaction's amount must be non-null.
     */
    public BigDecimal getReservedPersonalAmount() {
        BigDecimal result = BigDecimal.ZERO;
        for (OpenTransaction transaction : openTransactions) {
            result = result.add(transaction.getReservedPersonalAmount());
        }
        return result;
    }

    /**
     * Sums every debt amount, giving zero when there are none; a null debt amount would throw.
     */
    public BigDecimal totalDebt() {
        BigDecimal totalDebt = BigDecimal.ZERO;
        for (Debt debt : debts) {
            totalDebt = totalDebt.add(debt.getAmount());
        }
        return totalDebt;
    }

    public void addPeriodicRecharge(PeriodicRecharge periodicRecharge) {
        periodicRecharges.add(periodicRecharge);
    }

    public void removePeriodicRecharge(PeriodicRecharge recharge) {
        periodicRecharges.remove(recharge);
    }

    /**
     * Also renames the personal account, when there is one, so the two names stay in step.
     */
    public void rename(String name) {
        this.name = name;
        if (personalMoneyAccount != null) {
            personalMoneyAccount.setName(name);
        }
    }

    public void changeLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
        // The key is assigned before each virtual account's updateName runs; the accounts come
        // from the copy made by getVirtualAccounts.
        getVirtualAccounts().forEach(VirtualMoneyAccount::updateName);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public CustomerState getState() {
        return state;
    }

    public void setState(CustomerState state) {
        this.state = state;
    }

    public PersonalMoneyAccount getPersonalMoneyAccount() {
        return personalMoneyAccount;
    }

    public void setPersonalMoneyAccount(PersonalMoneyAccount personalMoneyAccount) {
        this.personalMoneyAccount = personalMoneyAccount;
    }

    public List<OpenTransaction> getOpenTransactions() {
        return openTransactions;
    }

    public void setOpenTransactions(List<OpenTransaction> openTransactions) {
        this.openTransactions = openTransactions;
    }

    public List<Debt> getDebts() {
        return debts;
    }

    public void setDebts(List<Debt> debts) {
        this.debts = debts;
    }

    public Set<PeriodicRecharge> getPeriodicRecharges() {
        return periodicRecharges;
    }

    public void setPeriodicRecharges(Set<PeriodicRecharge> periodicRecharges) {
        this.periodicRecharges = periodicRecharges;
    }

    /**
     * Only scalar fields are printed, so building the string never touches the lazy collections.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("id", id)
                .append("guid", guid)
                .append("name", name)
                .append("lookupKey", lookupKey)
                .append("state", state)
                .toString();
    }
}
