/*
 * Checks that the money account DAO finds accounts by name while skipping removed ones. It also
 * checks that the DAO finds reservations, and open transactions without reservations, that are
 * older than a deadline. Rows come from Rows and from hand-built entities in the rolled-back test
 * transaction. Reservation times come from the dates of the MoneyReservationEvent rows saved next
 * to them.
 */
package com.bridalio.vault.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.MoneyAccount;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.Reservation;
import com.bridalio.vault.domain.audit.MoneyReservationEvent;
import com.bridalio.vault.util.DateUtil;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/dao-test-context.xml")
@Transactional
public class DefaultMoneyAccountDaoTest {

    @Autowired
    private MoneyAccountDao moneyAccountDao;

    @Autowired
    private SessionFactory sessionFactory;

    @Test
    public void findsAccountsByNameExceptRemovedOnes() {
        Customer customer = Rows.customer(session(), "account-owner");
        // The second account is removed before the flush, so its removed state is already in the
        // database when the finders query it.
        Rows.customer(session(), "removed-owner").getPersonalMoneyAccount().remove();
        session().flush();

        // Rows names each account "Name " plus the customer guid, which is the exact name looked
        // up here.
        assertEquals(customer.getPersonalMoneyAccount().getId(), moneyAccountDao.findMoneyAccountByName("Name account-owner").getId());
        assertNull(moneyAccountDao.findMoneyAccountByName("Name removed-owner"));
        // Searching for "-OWNER" in upper case is expected to match "Name account-owner" only, so
        // the search is expected to ignore case and to skip the removed "Name removed-owner".
        assertEquals(Collections.singletonList("Name account-owner"), moneyAccountDao.findAccountsByName("-OWNER").stream()
                .map(MoneyAccount::getName).collect(Collectors.toList()));
    }

    @Test
    public void findsReservationsAndEmptyTransactionsReservedBeforeDeadline() {
        ApiUser merchant = Rows.merchant(session(), "reserving-merchant");
        Customer customer = Rows.customer(session(), "reserving-customer");
        DateTime now = DateUtil.nowUtc();
        OpenTransaction open = OpenTransaction.of(customer, merchant, "tx-open");
        Reservation old = Reservation.of(open, BigDecimal.ONE, BigDecimal.ONE, "res-old");
        // Built only so that tx-open holds a second, newer reservation that the deadline must
        // exclude; the object is not kept in a variable.
        Reservation.of(open, BigDecimal.ONE, BigDecimal.ONE, "res-new");
        OpenTransaction empty = OpenTransaction.of(customer, merchant, "tx-empty");
        session().save(open);
        session().save(empty);
        // With a deadline of now minus one hour, the events at now minus three hours fall before
        // it and the event at now does not, so only res-old and tx-empty qualify.
        reservationEvent(customer, merchant, "tx-open", "res-old", now.minusHours(3));
        reservationEvent(customer, merchant, "tx-open", "res-new", now);
        reservationEvent(customer, merchant, "tx-empty", "res-gone", now.minusHours(3));
        session().flush();

        assertEquals(Collections.singletonList(old.getId()), moneyAccountDao.getOpenReservationsCreatedBefore(now.minusHours(1), 10)
                .stream().map(Reservation::getId).collect(Collectors.toList()));
        // tx-open is not expected among the empty transactions because it still holds
        // reservations.
        assertEquals(Collections.singletonList(empty.getId()), moneyAccountDao.getEmptyOpenTransactionsCreatedBefore(now.minusHours(1), 10)
                .stream().map(OpenTransaction::getId).collect(Collectors.toList()));
    }

    private void reservationEvent(Customer customer, ApiUser merchant, String transactionId, String reservationId, DateTime date) {
        session().save(MoneyReservationEvent.of(customer, "user", merchant, transactionId, reservationId,
                BigDecimal.ONE, BigDecimal.ONE, date, "reservation"));
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}
