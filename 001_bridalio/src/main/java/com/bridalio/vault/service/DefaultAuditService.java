/*
 * Implements AuditService on AuditDao: each save writes the event, then one metadata row per
 * metadata entry, and for customer money account events schedules transaction and balance-status
 * notifications. Cash desk events go through the same save and are then flushed and recorded as
 * unclosed. Reads delegate to the DAO in read-only transactions, except the two event iterators.
 */
package com.bridalio.vault.service;

import com.bridalio.vault.dao.AuditDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.AuditEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.domain.audit.MoneyEventMetadata;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskEvent;
import com.bridalio.vault.notification.NotificationService;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DefaultAuditService implements AuditService {

    @Autowired
    private AuditDao auditDao;

    @Autowired
    private NotificationService notificationService;

    @Override
    public void save(AuditEvent event, Metadata metadata) {
        auditDao.save(event);
        // Metadata rows point at the event, so the event is saved first; an empty metadata map
        // writes no rows, and metadata must not be null.
        for (Map.Entry<String, String> entry : metadata.getValues().entrySet()) {
            auditDao.save(MoneyEventMetadata.of(event, entry.getKey(), entry.getValue()));
        }
        // Other event types are stored without notifications.
        if (event instanceof CustomerMoneyAccountEvent) {
            CustomerMoneyAccountEvent moneyEvent = (CustomerMoneyAccountEvent) event;
            notificationService.scheduleTransactionNotification(moneyEvent);
            notificationService.scheduleBalanceStatusNotificationIfNeeded(moneyEvent, metadata);
        }
    }

    @Override
    public void saveUnclosedCashDeskEvent(CashDeskEvent event, Metadata metadata) {
        save(event, metadata);
        // The flush sends the pending inserts to the database before the unclosed record is
        // inserted, so that insert can refer to the event's row.
        auditDao.flush();
        auditDao.insertUnclosedCashDeskRescord(event);
    }

    @Override
    @Transactional(readOnly = true)
    public CustomerMoneyAccountEvent getTransactionEvent(String transactionId, Long merchantId, CustomerMoneyAccountEventType... types) {
        return auditDao.getTransactionEvent(transactionId, merchantId, types);
    }

    @Override
    @Transactional(readOnly = true)
    public BigDecimal getPersonalAmountIncreaseEvents(Customer customer, DateTime from, DateTime to) {
        return auditDao.getPersonalAmountIncreaseEvents(customer, from, to);
    }

    @Override
    @Transactional(readOnly = true)
    public BigDecimal getPersonalAmountIncreaseEvents(DateTime from, DateTime to) {
        return auditDao.getPersonalAmountIncreaseEvents(from, to);
    }

    @Override
    @Transactional(readOnly = true)
    public BigDecimal getPersonalAmountDecreaseEvents(Customer customer, DateTime from, DateTime to) {
        return auditDao.getPersonalAmountDecreaseEvents(customer, from, to);
    }

    @Override
    @Transactional(readOnly = true)
    public BigDecimal getPersonalAmountDecreaseEvents(DateTime from, DateTime to) {
        return auditDao.getPersonalAmountDecreaseEvents(from, to);
    }

    /**
     * Both iterator methods run in the class's read-write transaction, not a read-only one.
     */
    @Override
    public Iterator<CustomerMoneyAccountEvent> getAllMoneyAccountEvents(Customer customer, DateTime from, DateTime to) {
        return auditDao.getAllMoneyAccountEvents(customer, from, to);
    }

    @Override
    public Iterator<CustomerMoneyAccountEvent> getAllMoneyAccountEvents(DateTime from, DateTime to) {
        return auditDao.getAllMoneyAccountEvents(from, to);
    }
}
