/*
 * Exercises the voucher DAO inside a rolled-back transaction, saving entities through the current
 * Hibernate session and flushing them so the DAO's queries can find them. One test follows
 * vouchers through the unused-code check, the bulk expiration and the bulk deletion. Another
 * checks that a state change refreshes the last-update time, and the third covers the customer and
 * cash-desk operator lookups. Clearing the session between steps makes later reads come from the
 * database instead of from instances the session already holds.
 */
package com.bridalio.vault.voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridalio.vault.dao.Rows;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;
import com.bridalio.vault.util.DateUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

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
public class VoucherDaoTest {

    @Autowired
    private VoucherDao voucherDao;

    @Autowired
    private SessionFactory sessionFactory;

    @Test
    public void expiresOnlyNewVouchersPastTheirDateAndKeepsRedeemedOnesOnRemoval() {
        DateTime start = DateUtil.nowUtc();
        Voucher valid = save(Voucher.of("VALID-1", BigDecimal.TEN, start.plusDays(1)));
        Voucher old = save(Voucher.of("OLD-1", BigDecimal.TEN, start.minusDays(1)));
        // Redeemed before saving, so it is past its date but no longer NEW; expiration and
        // deletion must both leave it alone.
        Voucher redeemed = Voucher.of("REDEEMED-1", BigDecimal.ONE, start.minusDays(1));
        redeemed.redeem();
        save(redeemed);

        // Only codes that no stored voucher carries come back: UNUSED-1 was never saved, while
        // VALID-1 and OLD-1 exist.
        assertEquals(Collections.singletonList("UNUSED-1"),
                voucherDao.getUnusedSubsetOfCodes(Arrays.asList("VALID-1", "UNUSED-1", "OLD-1")));

        voucherDao.expireVouchers();
        // Without this, findByCode could return the instances still held in the session, with the
        // state they had before expireVouchers ran.
        session().clear();
        assertEquals(VoucherState.NEW, voucherDao.findByCode("VALID-1").getState());
        assertEquals(VoucherState.EXPIRED, voucherDao.findByCode("OLD-1").getState());
        assertEquals(VoucherState.REDEEMED, voucherDao.findByCode("REDEEMED-1").getState());
        // Expiration also stamps lastUpdate at or after the moment the test started.
        assertTrue(!voucherDao.findByCode("OLD-1").getLastUpdate().isBefore(start));

        // All three IDs are passed in, yet only the non-redeemed vouchers disappear and the
        // redeemed one must survive.
        voucherDao.deleteVouchers(Arrays.asList(valid.getId(), old.getId(), redeemed.getId()));
        assertNull(voucherDao.findByCode("VALID-1"));
        assertNull(voucherDao.findByCode("OLD-1"));
        assertEquals("REDEEMED-1", voucherDao.findByCode("REDEEMED-1").getCode());
    }

    @Test
    public void stateChangeUpdatesLastUpdate() {
        Voucher voucher = Voucher.of("CHANGED-1", BigDecimal.TEN, null);
        // Back-dated by two days so the later check can tell a fresh stamp from the one set here.
        voucher.setLastUpdate(DateUtil.nowUtc().minusDays(2));
        save(voucher);

        // No explicit save follows; flush writes the change to the managed entity, and clear makes
        // the reload read the stored timestamp.
        voucher.remove();
        session().flush();
        session().clear();

        // Passes for any stamp within the last hour, far newer than the two-day-old value set
        // before the change.
        assertTrue(voucherDao.findByCode("CHANGED-1").getLastUpdate().isAfter(DateUtil.nowUtc().minusHours(1)));
    }

    @Test
    public void findsCustomerByGuidAndOperatorByExternalId() {
        String guid = Rows.customer(session(), "voucher-customer").getGuid();
        session().save(CashDeskOperator.of("operator-7", "Operator"));

        assertEquals("Name voucher-customer", voucherDao.findCustomerByGuid(guid).getName());
        assertEquals("Operator", voucherDao.findCashDeskOperatorByExternalId("operator-7").getName());
        // An unknown GUID yields null rather than an exception.
        assertNull(voucherDao.findCustomerByGuid("unknown"));
    }

    /**
     * Flushes right away so the rows exist in the database before any DAO query in the test runs.
     */
    private Voucher save(Voucher voucher) {
        session().save(voucher);
        session().flush();
        return voucher;
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}
