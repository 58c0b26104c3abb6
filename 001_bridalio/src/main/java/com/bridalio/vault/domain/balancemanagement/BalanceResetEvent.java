/*
 * Audit record of an API user setting a customer's virtual balance to a fixed amount, stored as
 * BALANCE_RESET in the shared audit table.
 */
package com.bridalio.vault.domain.balancemanagement;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.joda.time.DateTime;

/**
 * Reset of the virtual balance to the amount.
 */
@Entity
@DiscriminatorValue("BALANCE_RESET")
public class BalanceResetEvent extends BalanceManagementEvent {

    @Enumerated(EnumType.STRING)
    @Column(name = "DISCRIMINATOR", insertable = false, updatable = false)
    private CustomerMoneyAccountEventType type = CustomerMoneyAccountEventType.BALANCE_RESET;

    public static BalanceResetEvent of(Customer customer, ApiUser merchantAccount, String requestId, String description,
                                      DateTime date, BigDecimal amount, BigDecimal personalBalance, BigDecimal virtualBalanceBefore) {
        BalanceResetEvent event = new BalanceResetEvent();
        // The change is the target minus the old balance, and the final balance is the target.
        // Resetting 40 to 25 records amount 25, change -15 and final 25; resetting 40 to 40
        // records a change of zero.
        event.init(customer, merchantAccount, requestId, description, date, amount, amount.subtract(virtualBalanceBefore), personalBalance, amount);
        return event;
    }

    @Override
    public CustomerMoneyAccountEventType getType() {
        return type;
    }
}
