package com.bridalio.vault.service;

import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.AuditEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEvent;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.Iterator;

import org.joda.time.DateTime;

/**
 * Stores audit events with the metadata of the request that caused them, and reads them back.
 */
public interface AuditService {

    /**
     * Saves the event and its metadata; money account events also schedule the customer's notifications.
     */
    void save(AuditEvent event, Metadata metadata);

    /**
     * Saves a cash desk event and records it among the cash desk's events not yet closed.
     */
    void saveUnclosedCashDeskEvent(CashDeskEvent event, Metadata metadata);

    CustomerMoneyAccountEvent getTransactionEvent(String transactionId, Long merchantId, CustomerMoneyAccountEventType... types);

    BigDecimal getPersonalAmountIncreaseEvents(Customer customer, DateTime from, DateTime to);

    BigDecimal getPersonalAmountIncreaseEvents(DateTime from, DateTime to);

    BigDecimal getPersonalAmountDecreaseEvents(Customer customer, DateTime from, DateTime to);

    BigDecimal getPersonalAmountDecreaseEvents(DateTime from, DateTime to);

    Iterator<CustomerMoneyAccountEvent> getAllMoneyAccountEvents(Customer customer, DateTime from, DateTime to);

    Iterator<CustomerMoneyAccountEvent> getAllMoneyAccountEvents(DateTime from, DateTime to);
}
