/*
 * Checks the audit DAO's finders against rows written through the current Hibernate session,
 * inside a Spring-managed transaction that the test framework rolls back after each test. Each
 * test saves events with the save helper, which flushes at once so the DAO queries can see the
 * rows. It then asserts what each finder returns for the right merchant, for another merchant, and
 * for ids that match nothing. The shared fixtures come from Rows and are rebuilt before every
 * test, and one UTC timestamp is reused by all events of a test.
 */
package com.bridalio.vault.dao;

import static com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType.MONEY_TRANSFER;
import static com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType.TRANSACTION_SETTLEMENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.audit.MoneyReservationEvent;
import com.bridalio.vault.domain.audit.MoneyTransferEvent;
import com.bridalio.vault.domain.audit.ReservationCancellationEvent;
import com.bridalio.vault.domain.audit.ReservationCancellationRequester;
import com.bridalio.vault.domain.audit.TransactionCancellationEvent;
import com.bridalio.vault.domain.audit.TransactionRefundEvent;
import com.bridalio.vault.domain.audit.TransactionSettlementEvent;
import com.bridalio.vault.domain.balancemanagement.BalanceDecreaseEvent;
import com.bridalio.vault.domain.balancemanagement.BalanceIncreaseEvent;
import com.bridalio.vault.domain.balancemanagement.BalanceResetEvent;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;
import com.bridalio.vault.domain.cashdesk.CashDeskState;
import com.bridalio.vault.domain.cashdesk.CashDeskType;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskDepositEvent;
import com.bridalio.vault.domain.spm.RechargingSession;
import com.bridalio.vault.domain.spm.RechargingSessionState;
import com.bridalio.vault.domain.spm.Spm;
import com.bridalio.vault.domain.spm.SpmAuthorizationState;
import com.bridalio.vault.domain.spm.SpmState;
import com.bridalio.vault.domain.spm.UserSession;
import com.bridalio.vault.domain.spm.UserSessionState;
import com.bridalio.vault.domain.spm.UserSessionType;
import com.bridalio.vault.util.DateUtil;

import java.math.BigDecimal;
import java.util.Collections;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/dao-test-context.xml")
@Transactional
public class DefaultAuditDaoTest {

    /**
     * Shared amount of 2, used as a transfer or decrease value in several events.
     */
    private static final BigDecimal TWO = BigDecimal.valueOf(2);

    @Autowired
    private AuditDao auditDao;

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private ApiUser merchant;
    /**
     * This second merchant is never linked to any event, so lookups keyed by its id are expected
     * to return null.
     */
    private ApiUser otherMerchant;
    private Customer customer;
    private DateTime now;

    @Before
    public void insertRows() {
        merchant = Rows.merchant(session(), "audited-merchant");
        otherMerchant = Rows.merchant(session(), "other-audited-merchant");
        customer = Rows.customer(session(), "audited-customer");
        // One timestamp serves every event in a test, so no lookup here can depend on events
        // having different times.
        now = DateUtil.nowUtc();
    }

    @Test
    public void findsConcludedTransactionsOfMerchantAndTheirRefunds() {
        // assertSame below expects the very instances saved here, which holds only while the DAO
        // reads through this same current session and nothing clears it.
        MoneyTransferEvent transfer = save(MoneyTransferEvent.of(customer, merchant, now, "Coffee", "tx-transfer",
                BigDecimal.ONE, TWO, BigDecimal.ZERO, BigDecimal.TEN, BigDecimal.ZERO));
        TransactionSettlementEvent settlement = save(TransactionSettlementEvent.of(customer, merchant, now, "Lunch", "tx-settled",
                BigDecimal.ZERO, TWO, BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO));
        TransactionCancellationEvent cancellation = save(TransactionCancellationEvent.of(customer, "user", merchant, now,
                "Cancelled", "tx-cancelled"));
        // The refund refers to the transfer, which is how getRefundsForConcludedTransaction at the
        // end is expected to find it.
        TransactionRefundEvent refund = save(TransactionRefundEvent.of(merchant, customer, now, "Refund", "refund-1", transfer,
                BigDecimal.ZERO, BigDecimal.ONE, BigDecimal.TEN, BigDecimal.ZERO));

        assertSame(transfer, auditDao.getMoneyTransferEvent(merchant.getId(), "tx-transfer"));
        // The same transaction id under a different merchant must not match, so lookups are scoped
        // by merchant as well as by id.
        assertNull(auditDao.getMoneyTransferEvent(otherMerchant.getId(), "tx-transfer"));
        assertSame(settlement, auditDao.getTransactionSettlementEvent(merchant.getId(), "tx-settled"));
        assertSame(cancellation, auditDao.getTransactionCancellationEvent(merchant.getId(), "tx-cancelled"));
        assertSame(refund, auditDao.getRefundEventFor(merchant.getId(), "refund-1"));
        assertEquals(Collections.singletonList(refund), auditDao.getRefundsForConcludedTransaction(transfer));

        // The settlement counts as concluded and is found by its id, while the cancellation is
        // not.
        assertSame(settlement, auditDao.getConcludedTransaction(settlement.getId()));
        assertNull(auditDao.getConcludedTransaction(cancellation.getId()));
        // The trailing event types act as a filter: the settlement is found only when
        // TRANSACTION_SETTLEMENT is among them.
        assertSame(settlement, auditDao.getTransactionEvent("tx-settled", merchant.getId(), MONEY_TRANSFER, TRANSACTION_SETTLEMENT));
        assertNull(auditDao.getTransactionEvent("tx-settled", merchant.getId(), MONEY_TRANSFER));

        // Sums are compared with compareTo because BigDecimal.equals also compares scale, so 1 and
        // 1.00 would differ. Both date arguments are null here.
        assertEquals(0, BigDecimal.ONE.compareTo(auditDao.getPersonalAmountIncreaseEvents(customer, null, null)));
        assertEquals(0, BigDecimal.valueOf(-4).compareTo(auditDao.getPersonalAmountDecreaseEvents(customer, null, null)));
    }

    @Test
    public void findsBalanceChangesByRequestOfMerchant() {
        save(BalanceIncreaseEvent.of(customer, merchant, "req-1", "up", now, BigDecimal.TEN, BigDecimal.TEN, BigDecimal.ZERO));
        save(BalanceDecreaseEvent.of(customer, merchant, "req-2", "down", now, TWO, BigDecimal.TEN, BigDecimal.TEN));
        save(BalanceResetEvent.of(customer, merchant, "req-3", "reset", now, BigDecimal.ONE, BigDecimal.TEN, BigDecimal.valueOf(8)));
        // Flushing and then clearing detaches the saved events, so the finders below load fresh
        // copies and the checks see values read back from the database.
        session().flush();
        session().clear();

        BalanceIncreaseEvent increase = auditDao.getBalanceIncreaseEvent(merchant.getId(), "req-1");
        assertEquals(0, BigDecimal.TEN.compareTo(increase.getFinalVirtualBalance()));
        BalanceDecreaseEvent decrease = auditDao.getBalanceDecreaseEvent(merchant.getId(), "req-2");
        // A decrease is expected to show a negative change: 2 taken from 10 gives -2 and a final
        // balance of 8.
        assertEquals(0, TWO.negate().compareTo(decrease.getBalanceChange()));
        assertEquals(0, BigDecimal.valueOf(8).compareTo(decrease.getFinalVirtualBalance()));
        BalanceResetEvent reset = auditDao.getBalanceResetEvent(merchant.getId(), "req-3");
        // For a reset to 1 from a prior balance of 8, the expected change is 1 - 8 = -7 and the
        // final balance is 1.
        assertEquals(0, BigDecimal.valueOf(-7).compareTo(reset.getBalanceChange()));
        assertEquals(0, BigDecimal.ONE.compareTo(reset.getFinalVirtualBalance()));
        assertNull(auditDao.getBalanceResetEvent(otherMerchant.getId(), "req-3"));
        // A request id that belongs to one kind of balance event must not be found by the finder
        // for another kind.
        assertNull(auditDao.getBalanceIncreaseEvent(merchant.getId(), "req-3"));
    }

    @Test
    public void findsReservationsUntilTheyAreCancelled() {
        MoneyReservationEvent first = save(reservation("res-1"));
        MoneyReservationEvent second = save(reservation("res-2"));
        // The two cancellations of res-1 share the same timestamp, and the test expects the one
        // saved second to count as the last.
        save(ReservationCancellationEvent.of(first, now, "first", ReservationCancellationRequester.API_USER));
        ReservationCancellationEvent last = save(ReservationCancellationEvent.of(first, now, "last", ReservationCancellationRequester.SYSTEM));

        // Both reservations are counted under the transaction, whether cancelled or not.
        assertEquals(2, auditDao.getMoneyReservationEvents(merchant.getId(), "tx-reserved").size());
        // A reservation with any cancellation is no longer returned as non-cancelled.
        assertNull(auditDao.getNonCancelledMoneyReservationEvent(merchant.getId(), "tx-reserved", "res-1"));
        assertSame(second, auditDao.getNonCancelledMoneyReservationEvent(merchant.getId(), "tx-reserved", "res-2"));
        assertSame(last, auditDao.getLastReservationCancellationEvent(merchant.getId(), "tx-reserved", "res-1"));
        assertNull(auditDao.getLastReservationCancellationEvent(merchant.getId(), "tx-reserved", "res-2"));
    }

    @Test
    public void findsSpmDepositOfSessionAndKeepsCashDeskEventsUnclosed() {
        // The Spm, the user session and the recharging session are saved in that order because
        // each object refers to the one before it.
        Spm spm = Spm.of(SpmState.ONLINE, SpmAuthorizationState.AUTHORIZED, "SN-1", "mac", "127.0.0.1", "1.0");
        session().save(spm);
        UserSession userSession = UserSession.of(spm, UserSessionType.SPM_SESSION, now, UserSessionState.CLOSED);
        session().save(userSession);
        RechargingSession rechargingSession = RechargingSession.of(userSession, customer.getPersonalMoneyAccount(),
                RechargingSessionState.CLOSED, now);
        session().save(rechargingSession);
        com.bridalio.vault.domain.spm.audit.SpmDepositEvent deposit = save(
                com.bridalio.vault.domain.spm.audit.SpmDepositEvent.of(now, rechargingSession, BigDecimal.TEN, BigDecimal.TEN));
        assertSame(deposit, auditDao.getSpmDepositEventForRechargingSession(rechargingSession.getId()));

        CashDesk cashDesk = CashDesk.of(CashDeskType.GENERAL, "Desk", CashDeskState.OPEN, true, BigDecimal.ZERO);
        CashDeskOperator operator = CashDeskOperator.of("audited-operator", "Operator");
        session().save(cashDesk);
        session().save(operator);
        CashDeskDepositEvent cashDeposit = save(CashDeskDepositEvent.of(cashDesk, operator, now, BigDecimal.ONE, BigDecimal.TEN, customer));
        auditDao.insertUnclosedCashDeskRescord(cashDeposit);
        // refresh reloads the desk from the database, so getUnclosedEvents shows rows that were
        // written after the desk was loaded into the session.
        session().refresh(cashDesk);
        assertEquals(Collections.singletonList(cashDeposit), cashDesk.getUnclosedEvents());
    }

    /**
     * All reservations share the transaction id tx-reserved, each for an amount of 1, and differ
     * only by reservation id.
     */
    private MoneyReservationEvent reservation(String reservationId) {
        return MoneyReservationEvent.of(customer, "user", merchant, "tx-reserved", reservationId, BigDecimal.ONE, BigDecimal.ONE,
                now, "reserved");
    }

    /**
     * Flushes after every save so the SQL behind the DAO finders sees the row, and returns the
     * same object for use in assertions. The generic type keeps the caller's event type without a
     * cast.
     */
    private <T> T save(T event) {
        session().save(event);
        session().flush();
        return event;
    }

    /**
     * Returns the session bound to the test's transaction, so everything saved through it is
     * rolled back with that transaction.
     */
    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}
