/*
 * Tests execution, disabling and renaming of periodic recharges that top up customers' virtual
 * accounts for one merchant. setUp creates the merchant, one customer whose virtual account for it
 * already holds 30, and one customer with no such account. createRecharge assigns every recharge
 * to both customers. The execute helper runs a recharge by name and flushes, and the assertions
 * then read each customer's virtual account for the merchant.
 */
package com.bridalio.vault.service.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.apiuser.ApiUserState;
import com.bridalio.vault.dao.CustomerDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.DayOfWeek;
import com.bridalio.vault.domain.VirtualMoneyAccount;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.domain.recharge.RechargeState;
import com.bridalio.vault.domain.recharge.RechargeStrategy;
import com.bridalio.vault.domain.schedulingperiod.PaymentWeeklySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.SchedulingPeriodType;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.service.administration.CustomerAdministrationService;
import com.bridalio.vault.service.administration.PeriodicRechargeAdministrationService;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/root-context.xml")
@Transactional
public class RechargeServiceTest {

    private static final Metadata METADATA = Metadata.ypsSchedulerMetadata();

    @Autowired
    private RechargeService rechargeService;
    @Autowired
    private PeriodicRechargeAdministrationService rechargeAdministrationService;
    @Autowired
    private CustomerAdministrationService customerAdministrationService;
    @Autowired
    private CustomerDao customerDao;

    private ApiUser merchant;
    private Customer withVirtualAccount;
    private Customer withoutVirtualAccount;

    @Before
    public void setUp() {
        String guid = UUID.randomUUID().toString();
        merchant = ApiUser.of("merchant-" + guid, "secret", ApiUserState.ENABLED, Collections.emptyList());
        customerDao.save(merchant);
        withVirtualAccount = createCustomer("a-" + guid);
        // Only the first customer gets a virtual account, starting at 30, so the tests can see an
        // account being created for the second.
        VirtualMoneyAccount account = VirtualMoneyAccount.of(withVirtualAccount, merchant);
        account.increaseBalance(new BigDecimal("30"));
        withVirtualAccount.addVirtualMoneyAccount(account);
        customerDao.save(account);
        withoutVirtualAccount = createCustomer("b-" + guid);
        customerDao.flush();
    }

    @Test
    public void executedRechargesTopUpEachAssignedCustomerByTheirStrategy() {
        PeriodicRecharge toAmount = createRecharge(RechargeStrategy.RECHARGE_TO_AMOUNT, "50", RechargeState.ENABLED);
        PeriodicRecharge byAmount = createRecharge(RechargeStrategy.RECHARGE_BY_AMOUNT, "10", RechargeState.ENABLED);

        // Recharging to 50 lifts the first customer from 30 to 50 and gives the second, who had no
        // account, a virtual account holding 50.
        execute(toAmount);
        assertAmount("50", virtualBalance(withVirtualAccount));
        assertAmount("50", virtualBalance(withoutVirtualAccount));

        // Recharging by 10 adds to both (50 + 10 = 60), and the second run to 50 leaves both at
        // 60, since they are already above that target.
        execute(byAmount);
        execute(toAmount);
        assertAmount("60", virtualBalance(withVirtualAccount));
        assertAmount("60", virtualBalance(withoutVirtualAccount));
    }

    @Test
    public void disabledRechargeIsNotExecuted() {
        PeriodicRecharge recharge = createRecharge(RechargeStrategy.RECHARGE_BY_AMOUNT, "10", RechargeState.ENABLED);
        // The recharge is created enabled and then disabled through the administration service
        // before it runs.
        rechargeAdministrationService.disableRecharges(Collections.singletonList(recharge.getId()));

        execute(recharge);

        // Nothing changes: the first customer keeps 30 and the second still has no virtual
        // account, which is checked with assertNull because virtualBalance would throw on the
        // missing account.
        assertAmount("30", virtualBalance(withVirtualAccount));
        assertNull(withoutVirtualAccount.getVirtualAccountFor(merchant));
    }

    @Test
    public void renamedRechargeKeepsItsNewNameAndPeriodAndATakenNameIsRefused() {
        PeriodicRecharge recharge = createRecharge(RechargeStrategy.RECHARGE_BY_AMOUNT, "10", RechargeState.ENABLED);
        PeriodicRecharge other = createRecharge(RechargeStrategy.RECHARGE_BY_AMOUNT, "10", RechargeState.DISABLED);
        String name = "renamed-" + UUID.randomUUID();

        rename(recharge, name);
        // The flush pushes the rename to the database before the lookup by name.
        customerDao.flush();
        assertEquals(recharge.getId(), rechargeService.getRechargeByName(name).getId());
        // The update switched the period type to WEEK, so the stored period is now a weekly one.
        assertTrue(recharge.getPeriod() instanceof PaymentWeeklySchedulingPeriod);

        try {
            // The name now belongs to recharge, so renaming other to it is refused with the
            // name-exists key.
            rename(other, name);
            fail("a taken name must be refused");
        } catch (IllegalInputException e) {
            assertEquals(ErrorMessageKey.PERIODIC_RECHARGE_NAME_ALREADY_EXIST, e.getKey());
        }
    }

    private void rename(PeriodicRecharge recharge, String name) {
        // Passes the recharge's own strategy, amount and state back unchanged, so only the name
        // and scheduling change.
        rechargeAdministrationService.updateRecharge(recharge.getId(), name, recharge.getStrategy(), recharge.getAmount(), SchedulingPeriodType.WEEK,
                null, DayOfWeek.MONDAY, null, null, LocalDate.now().plusDays(1), recharge.getState(), "weekly", merchant);
    }

    /** Each execution of the job commits; here the flush stands for it. */
    private void execute(PeriodicRecharge recharge) {
        // Recharges are run by name, so a renamed recharge has to be run under its new name.
        rechargeService.executeRecharge(recharge.getName(), METADATA);
        customerDao.flush();
    }

    private PeriodicRecharge createRecharge(RechargeStrategy strategy, String amount, RechargeState state) {
        // A random name keeps each recharge unique; each is monthly with a date one day ahead, and
        // both customers are assigned right after creation.
        PeriodicRecharge recharge = rechargeAdministrationService.createRecharge("recharge-" + UUID.randomUUID(), strategy, new BigDecimal(amount),
                SchedulingPeriodType.MONTH, null, null, 1, null, LocalDate.now().plusDays(1), state, "monthly", merchant);
        rechargeAdministrationService.assignCustomersToPeriodicRecharge(recharge.getId(),
                Arrays.asList(withVirtualAccount.getGuid(), withoutVirtualAccount.getGuid()));
        return recharge;
    }

    private Customer createCustomer(String key) {
        return customerAdministrationService.createCustomer(key, "Customer " + key, "user-" + key, CustomerState.ENABLED, BigDecimal.ZERO,
                BigDecimal.ZERO, "user-" + key, METADATA);
    }

    private BigDecimal virtualBalance(Customer customer) {
        // Throws NullPointerException when the customer has no virtual account for the merchant,
        // so call it only once a recharge has created one.
        return customer.getVirtualAccountFor(merchant).getBalance();
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual));
    }
}
