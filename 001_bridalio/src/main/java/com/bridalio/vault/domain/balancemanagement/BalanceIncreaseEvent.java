/*
 * Audit record of an API user adding money to a customer's virtual balance, stored as
 * BALANCE_INCREASE in the shared audit table.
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
 * Increase of the virtual balance by the amount.
 */
@Entity
@DiscriminatorValue("BALANCE_INCREASE")
public class BalanceIncreaseEvent extends BalanceManagementEvent {

    @Enumerated(EnumType.STRING)
    @Column(name = "DISCRIMINATOR", insertable = false, updatable = false)
    private CustomerMoneyAccountEventType type = CustomerMoneyAccountEventType.BALANCE_INCREASE;

    public static BalanceIncreaseEvent of(Customer customer, ApiUser merchantAccount, String requestId, String description,
                                      DateTime date, BigDecimal amount, BigDecimal personalBalance, BigDecimal virtualBalanceBefore) {
        BalanceIncreaseEvent event = new BalanceIncreaseEvent();
        // Amount and balance change are both the added sum, and the final virtual balance is
        // derived from it. With 40 before and 25 added, the change is 25 and the final balance is
        // 65. The personal balance is stored as given.
        event.init(customer, merchantAccount, requestId, description, date, amount, amount, personalBalance, virtualBalanceBefore.add(amount));
        return event;
    }

    @Override
    public CustomerMoneyAccountEventType getType() {
        return type;
    }
}
