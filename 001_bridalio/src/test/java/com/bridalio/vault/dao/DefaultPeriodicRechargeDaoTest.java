/*
 * Checks the periodic recharge DAO: assigning customers to a recharge without duplicates,
 * unassigning them, and finding recharges by name, by merchant, by a list of ids and by linked
 * entitlements. Before each test, two customers and two enabled recharges are saved: "Daily ten"
 * for one merchant and "Other" for a second merchant. These rows are flushed so the DAO queries
 * see them. Entitlement links are written with plain SQL, and all rows vanish with the rolled-back
 * transaction.
 */
package com.bridalio.vault.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.domain.recharge.RechargeState;
import com.bridalio.vault.domain.recharge.RechargeStrategy;
import com.bridalio.vault.domain.schedulingperiod.PaymentDaySchedulingPeriod;
import com.bridalio.vault.util.DateUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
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
public class DefaultPeriodicRechargeDaoTest {

    @Autowired
    private PeriodicRechargeDao rechargeDao;

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private ApiUser merchant;
    private Customer first;
    private Customer second;
    private PeriodicRecharge daily;
    private PeriodicRecharge other;

    @Before
    public void insertRows() {
        merchant = Rows.merchant(session(), "recharging-merchant");
        first = Rows.customer(session(), "recharge-first");
        second = Rows.customer(session(), "recharge-second");
        daily = recharge("Daily ten", merchant);
        other = recharge("Other", Rows.merchant(session(), "other-merchant"));
        session().flush();
    }

    @Test
    public void assignsCustomersOnceAndUnassignsThem() {
        rechargeDao.assignCustomers(daily.getId(), Arrays.asList(first.getId(), second.getId()));
        // Assigning first again in this second call must not add a second link: the checks below
        // expect each customer once and only one recharge for first.
        rechargeDao.assignCustomers(daily.getId(), Collections.singletonList(first.getId()));
        // Clearing the session makes the next lookup load the recharge and its customers from the
        // database instead of returning the cached instance.
        session().clear();

        assertEquals(new HashSet<>(Arrays.asList("recharge-first", "recharge-second")),
                rechargeDao.getPeriodicRechargeWithAccounts(daily.getId()).getCustomers().stream()
                        .map(Customer::getGuid).collect(Collectors.toSet()));
        // The ids are compared as sets because the test does not fix the order in which they are
        // returned.
        assertEquals(new HashSet<>(Arrays.asList(first.getId(), second.getId())),
                new HashSet<>(rechargeDao.getAssignedCustomerIdsLocked("Daily ten")));
        assertEquals(Collections.singletonList(daily.getId()), ids(rechargeDao.getPeriodicRechargesForCustomerId(first.getId())));

        // Unassigning first must leave the link for second in place.
        rechargeDao.unassignCustomersFromRecharge(daily.getId(), Collections.singletonList(first.getId()));
        assertTrue(rechargeDao.getPeriodicRechargesForCustomerId(first.getId()).isEmpty());
        assertEquals(Collections.singletonList(daily.getId()), ids(rechargeDao.getPeriodicRechargesForCustomerId(second.getId())));
    }

    @Test
    public void findsRechargesByNameMerchantIdsAndEntitlements() {
        // The link rows are inserted directly, because the test only needs the entitlement tables
        // to refer to the id of daily.
        jdbcTemplate.update("insert into ENTITLEMENT (GUID, DISCRIMINATOR, SUMMARY) values ('recharge-entitlement', 'PAYMENT', 'x')");
        jdbcTemplate.update("insert into ENTITLEMENT_PERIODIC_RECHARGES (ENTITLEMENT_GUID, PERIODIC_RECHARGE_ID) values ('recharge-entitlement', ?)",
                daily.getId());

        assertEquals(daily.getId(), rechargeDao.getRechargeByName("Daily ten").getId());
        assertEquals(Collections.singletonList(daily.getId()), ids(rechargeDao.getRechargesByMerchant(merchant.getId())));
        assertEquals(new HashSet<>(Arrays.asList(daily.getId(), other.getId())),
                new HashSet<>(ids(rechargeDao.getPeriodicRecharges(Arrays.asList(daily.getId(), other.getId())))));
        // daily has the one linked entitlement and other has none, which shows the count is taken
        // per recharge.
        assertEquals(1L, rechargeDao.countOfAssignedEntitlements(daily));
        assertEquals(0L, rechargeDao.countOfAssignedEntitlements(other));
    }

    private PeriodicRecharge recharge(String name, ApiUser merchant) {
        // Every recharge here is enabled, recharges by an amount of 10 and uses
        // PaymentDaySchedulingPeriod.of(1); only the name and the merchant vary.
        PeriodicRecharge recharge = PeriodicRecharge.of(name, DateUtil.nowUtc(), BigDecimal.TEN, "", RechargeState.ENABLED,
                RechargeStrategy.RECHARGE_BY_AMOUNT, PaymentDaySchedulingPeriod.of(1), merchant);
        session().save(recharge);
        return recharge;
    }

    /**
     * Maps recharges to their ids in list order, so results can be compared with expected id
     * lists.
     */
    private static java.util.List<Long> ids(java.util.List<PeriodicRecharge> recharges) {
        return recharges.stream().map(PeriodicRecharge::getId).collect(Collectors.toList());
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}
