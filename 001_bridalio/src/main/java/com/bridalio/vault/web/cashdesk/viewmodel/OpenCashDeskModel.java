/*
 * Presents one cash desk to the web layer, optionally with the customer being served at it, that
 * customer's personal account and their virtual accounts. Desk fields are read straight from the
 * wrapped CashDesk, while the account models are held as given and summed on demand. The
 * constructor requires a desk, and never accepts a customer without a personal account.
 */
package com.bridalio.vault.web.cashdesk.viewmodel;

import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskType;

import java.math.BigDecimal;
import java.util.Collection;

import org.apache.commons.lang3.Validate;

public class OpenCashDeskModel {

    private final CashDesk cashDesk;
    private final Customer customer;

    private AccountModel personalAccount;
    private Collection<VirtualAccountModel> virtualAccounts;


    /**
     * Desk-only form: customer, personal account and virtual accounts all stay null, so
     * hasOpenAccount returns false and the balance sums must not be called.
     */
    public OpenCashDeskModel(CashDesk cashDesk) {
        this(cashDesk, null, null, null);
    }

    public OpenCashDeskModel(CashDesk cashDesk, Customer customer, AccountModel personalAccountModel,
                             Collection<VirtualAccountModel> virtualAccounts) {
        validations(cashDesk, customer, personalAccountModel);

        this.cashDesk = cashDesk;
        this.customer = customer;
        this.personalAccount = personalAccountModel;
        this.virtualAccounts = virtualAccounts;
    }

    public Long getId() {
        return cashDesk.getId();
    }

    public String getName() {
        return cashDesk.getName();
    }

    public BigDecimal getBalance() {
        return cashDesk.getBalance();
    }

    public boolean holdsMoney() {
        // compareTo ignores scale, so 0.00 counts as empty; only a strictly positive balance, such
        // as 0.01, returns true.
        return cashDesk.getBalance().compareTo(BigDecimal.ZERO) > 0;
    }

    public CustomerModel getCustomer() {
        return new CustomerModel(customer);
    }

    public AccountModel getPersonalAccount() {
        return personalAccount;
    }

    public Collection<VirtualAccountModel> getVirtualAccounts() {
        return virtualAccounts;
    }

    /**
     * Adds every virtual balance to the personal one, e.g. 100 + 20 + 5 = 125; needs both a
     * personal account and a non-null virtual account collection.
     */
    public BigDecimal getTotalBalance() {
        BigDecimal total = personalAccount.getBalance();
        for (AccountModel virtualAccount : virtualAccounts) {
            total = total.add(virtualAccount.getBalance());
        }
        return total;
    }

    public BigDecimal getVirtualTotalBalance() {
        // Starts at zero, so an empty collection yields 0.
        BigDecimal total = BigDecimal.ZERO;
        for (AccountModel virtualAccount : virtualAccounts) {
            total = total.add(virtualAccount.getBalance());
        }
        return total;
    }

    public boolean hasOpenAccount() {
        return personalAccount != null;
    }

    public boolean isHistoryEnabled() {
        return cashDesk.isHistoryEnabled();
    }

    public boolean isGeneral() {
        return getType() == CashDeskType.GENERAL;
    }

    public CashDeskType getType() {
        return cashDesk.getType();
    }

    private void validations(CashDesk cashDesk, Customer customer, AccountModel personalAccountModel) {
        Validate.notNull(cashDesk, "'cashDesk' cannot be null");
        if (customer != null) {
            Validate.notNull(personalAccountModel, "'personalAccount' cannot be null when customer specified");
        }
    }
}
