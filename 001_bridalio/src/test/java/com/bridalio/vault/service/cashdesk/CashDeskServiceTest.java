/*
 * Tests the cash desk service end to end: opening a desk, cash deposits into and withdrawals from
 * a customer's personal account, direct desk withdrawals, closure, and the licence check on
 * creating a desk. setUp saves three configuration values and then sets a maximum balance of 1000,
 * a smallest withdrawable amount of 5 and floor rounding. It then creates a closed desk holding
 * 100, an operator assigned to it and an enabled customer. After each test, restoreConfiguration
 * puts the saved values back. Balances are compared with assertAmount, so scale differences such
 * as 50 versus 50.00 do not fail a test.
 */
package com.bridalio.vault.service.cashdesk;

import static com.bridalio.vault.util.configuration.ConfigurationProperties.MAXIMUM_ACCOUNT_BALANCE;
import static com.bridalio.vault.util.configuration.ConfigurationProperties.ROUNDING_TYPE;
import static com.bridalio.vault.util.configuration.ConfigurationProperties.SMALLEST_WITHDRAWABLE_AMOUNT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.dao.CashDeskDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.cashdesk.CashDesk;
import com.bridalio.vault.domain.cashdesk.CashDeskClosure;
import com.bridalio.vault.domain.cashdesk.CashDeskOperator;
import com.bridalio.vault.domain.cashdesk.CashDeskState;
import com.bridalio.vault.domain.cashdesk.CashDeskType;
import com.bridalio.vault.domain.cashdesk.RoundingType;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskDepositEvent;
import com.bridalio.vault.domain.cashdesk.audit.CashDeskWithdrawalEvent;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.service.administration.CashDeskAdministrationService;
import com.bridalio.vault.service.administration.CustomerAdministrationService;
import com.bridalio.vault.service.paymentsystem.PersonalDepositAndWithdrawalService;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.UUID;

import org.junit.After;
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
public class CashDeskServiceTest {

    private static final Metadata METADATA = Metadata.ypsGuiMetadata();

    @Autowired
    private CashDeskService cashDeskService;
    @Autowired
    private CashDeskAdministrationService cashDeskAdministrationService;
    @Autowired
    private CustomerAdministrationService customerAdministrationService;
    @Autowired
    private PersonalDepositAndWithdrawalService depositAndWithdrawalService;
    @Autowired
    private CashDeskDao cashDeskDao;
    @Autowired
    private ConfigurationService configuration;

    /**
     * Configuration values are read before the test changes them and written back in
     * restoreConfiguration, so other tests see the original settings.
     */
    private BigDecimal originalMaximumBalance;
    private BigDecimal originalSmallestAmount;
    private RoundingType originalRoundingType;
    private CashDesk cashDesk;
    private String operatorGuid;
    private Customer customer;

    @Before
    public void setUp() {
        originalMaximumBalance = configuration.getProperty(MAXIMUM_ACCOUNT_BALANCE);
        originalSmallestAmount = configuration.getProperty(SMALLEST_WITHDRAWABLE_AMOUNT);
        originalRoundingType = configuration.getProperty(ROUNDING_TYPE);
        // These three settings drive the withdrawal rounding checked below, where a cash payout
        // falls to a multiple of 5.
        configuration.updateProperty(MAXIMUM_ACCOUNT_BALANCE, new BigDecimal("1000"));
        configuration.updateProperty(SMALLEST_WITHDRAWABLE_AMOUNT, new BigDecimal("5"));
        configuration.updateProperty(ROUNDING_TYPE, RoundingType.FLOOR);

        String guid = UUID.randomUUID().toString();
        // The desk starts closed with 100 in it, and every desk-balance assertion counts from this
        // 100.
        cashDesk = CashDesk.of(CashDeskType.GENERAL, "desk-" + guid, CashDeskState.CLOSED, true, new BigDecimal("100"));
        cashDeskDao.save(cashDesk);
        operatorGuid = "operator-" + guid;
        CashDeskOperator operator = CashDeskOperator.of(operatorGuid, "Operator " + guid);
        // The service calls below pass this operator's guid, and the operator is linked to the
        // desk before it is saved.
        operator.addAssignedCashDesk(cashDesk);
        cashDeskDao.save(operator);
        customerAdministrationService.createCustomer(guid, "Customer " + guid, "user-" + guid, CustomerState.ENABLED,
                BigDecimal.ZERO, BigDecimal.ZERO, "user-" + guid, METADATA);
        // Flushing and clearing writes the setup to the database and empties the session; the desk
        // is then reloaded, and the tests read balances from the reloaded instance instead of the
        // one built above.
        cashDeskDao.flush();
        cashDeskDao.clear();
        cashDesk = cashDeskDao.getCashDesk(cashDesk.getId());
        customer = customerAdministrationService.getCustomer(guid);
    }

    @After
    public void restoreConfiguration() {
        configuration.updateProperty(MAXIMUM_ACCOUNT_BALANCE, originalMaximumBalance);
        configuration.updateProperty(SMALLEST_WITHDRAWABLE_AMOUNT, originalSmallestAmount);
        configuration.updateProperty(ROUNDING_TYPE, originalRoundingType);
    }

    @Test
    public void creatingACashDeskIsRefusedWithoutLicence() {
        try {
            // No licence is set up here, so creating a desk is expected to fail with
            // INSUFFICIENT_LICENSE.
            cashDeskAdministrationService.createCashDesk(CashDeskType.GENERAL, null, "new desk", CashDeskState.CLOSED,
                    Collections.emptyList(), false, BigDecimal.ZERO, "admin", METADATA);
            fail("creation must be refused");
        } catch (IllegalInputException e) {
            assertEquals(ErrorMessageKey.INSUFFICIENT_LICENSE, e.getKey());
        }
    }

    @Test
    public void depositAndWithdrawalMoveBothBalancesAndTheClosureSumsThem() {
        // Each money test first opens the desk as its assigned operator.
        cashDeskService.openCashDesk(cashDesk.getId(), operatorGuid);

        // Depositing 50 credits the customer's personal account with 50 and adds 50 in cash to the
        // desk: 100 + 50 = 150.
        cashDeskService.depositMoneyIntoCustomerPersonalAccount(cashDesk.getId(), customer.getGuid(), new BigDecimal("50"), operatorGuid, METADATA);
        assertAmount("50", depositAndWithdrawalService.getPersonalAccountBalance(customer, METADATA));
        assertAmount("150", cashDesk.getBalance());

        // With a smallest amount of 5 and floor rounding, a request of 22 pays out 20 in cash. The
        // personal account is charged the full 22 (50 - 22 = 28), while the desk loses only 20
        // (150 - 20 = 130), and the -2 difference is recorded as rounding.
        CashDeskWithdrawalEvent withdrawal = cashDeskService.withdrawMoneyFromCustomerAccount(cashDesk.getId(), customer.getGuid(),
                new BigDecimal("22"), operatorGuid, METADATA);
        assertAmount("22", withdrawal.getPersonalAmount());
        assertAmount("-2", withdrawal.getRounding());
        assertAmount("28", depositAndWithdrawalService.getPersonalAccountBalance(customer, METADATA));
        assertAmount("130", cashDesk.getBalance());

        // The closure's final balance equals the desk balance, 130, and it gathers the two events
        // since opening, after which the desk has no unclosed events left.
        CashDeskClosure closure = cashDeskService.performCashDeskClosure(cashDesk.getId(), operatorGuid);
        assertAmount("130", closure.getFinalBalance());
        assertEquals(2, closure.getOperations().size());
        assertTrue(closure.getOperations().stream().anyMatch(operation -> operation instanceof CashDeskDepositEvent));
        assertTrue(closure.getOperations().contains(withdrawal));
        assertTrue(cashDeskDao.getCashDesk(cashDesk.getId()).getUnclosedEvents().isEmpty());
    }

    @Test
    public void withdrawalBeyondTheCashDeskBalanceIsRefused() {
        cashDeskService.openCashDesk(cashDesk.getId(), operatorGuid);
        // Depositing 200 and then taking 250 out of the desk directly leaves it 100 + 200 - 250 =
        // 50.
        cashDeskService.depositMoneyIntoCustomerPersonalAccount(cashDesk.getId(), customer.getGuid(), new BigDecimal("200"), operatorGuid, METADATA);
        cashDeskService.withdrawMoneyFromCashDesk(cashDesk.getId(), new BigDecimal("250"), operatorGuid, "to the bank", METADATA);
        try {
            // The customer has 200 but the desk holds only 50, so paying out 100 fails and neither
            // balance changes.
            cashDeskService.withdrawMoneyFromCustomerAccount(cashDesk.getId(), customer.getGuid(), new BigDecimal("100"), operatorGuid, METADATA);
            fail("the cash desk cannot pay out more than it holds");
        } catch (IllegalInputException e) {
            assertEquals(ErrorMessageKey.INSUFFICIENT_CASH_DESK_BALANCE, e.getKey());
        }
        assertAmount("200", depositAndWithdrawalService.getPersonalAccountBalance(customer, METADATA));
        assertAmount("50", cashDesk.getBalance());
    }

    /**
     * compareTo ignores scale, so an expected "50" matches an actual 50.00.
     */
    private static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual));
    }
}
