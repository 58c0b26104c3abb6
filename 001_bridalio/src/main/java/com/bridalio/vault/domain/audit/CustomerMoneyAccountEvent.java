/*
 * Common read view of events that change a customer's money account balance, giving the balance
 * change, the personal balance afterwards, the event type and that type's default description
 * text.
 */
package com.bridalio.vault.domain.audit;

import com.bridalio.vault.domain.Customer;

import java.math.BigDecimal;

import org.joda.time.DateTime;

/**
 * These events would change user's money account(s) balance.
 */
public interface CustomerMoneyAccountEvent {
    
    Long getId();

    String getDescription();
    
    CustomerMoneyAccountEventType getType();
    
    BigDecimal getBalanceChange();
    
    BigDecimal getFinalPersonalBalance();
    
    DateTime getDate();
    
    Customer getCustomer();

    String getDefaultDescription();
}
