/*
 * Tests how the transaction processing service moves money between a customer's personal account,
 * per-merchant virtual accounts and a merchant. It covers micro reservations with their settlement
 * or cancellation, direct payments, three overdraw strategies and the deposit limit. setUp saves
 * the overdraw strategy and the maximum balance, raises the maximum to 1000, and creates a
 * merchant and a customer whose personal account holds 100 with a minimum of 0;
 * restoreConfiguration writes both saved values back. Tests that depend on an overdraw strategy
 * set it themselves. The reserve and pay helpers name this customer, all three helpers name this
 * merchant, and every balance assertion is traced from the starting 100.
 */
package com.bridalio.vault.service.paymentsystem;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.apiuser.ApiUserState;
import com.bridalio.vault.dao.AuditDao;
import com.bridalio.vault.dao.CustomerDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.PersonalMoneyAccount;
import com.bridalio.vault.domain.TransactionOverdrawStrategy;
import com.bridalio.vault.domain.VirtualMoneyAccount;
import com.bridalio.vault.domain.audit.MoneyTransferEvent;
import com.bridalio.vault.domain.audit.ReservationCancellationRequester;
import com.bridalio.vault.domain.audit.TransactionSettlementEvent;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.TransactionProcessingException;
import com.bridalio.vault.service.transaction.InsufficientBalanceException;
import com.bridalio.vault.service.transaction.TransactionInfo;
import com.bridalio.vault.service.transaction.TransactionInfo.TransactionStatus;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

import static com.bridalio.vault.util.configuration.ConfigurationProperties.MAXIMUM_ACCOUNT_BALANCE;
import static com.bridalio.vault.util.configuration.ConfigurationProperties.TRANSACTION_OVERDRAW_STRATEGY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/root-context.xml")
@Transactional
public class TransactionProcessingServiceTest {

    private static final Metadata METADATA = Metadata.ypsGuiMetadata();

    @Autowired
    private TransactionProcessingService transactionProcessingService;
    @Autowired
    private PersonalDepositAndWithdrawalService depositAndWithdrawalService;
    @Autowired
    private ConfigurationService configuration;
    @Autowired
    private CustomerDao customerDao;
    @Autowired
    private AuditDao auditDao;
    @Autowired
    private SessionFactory sessionFactory;

    private TransactionOverdrawStrategy originalStrategy;
    private BigDecimal originalMaximumBalance;
    private ApiUser merchant;
    private Customer customer;

    @Before
    public void setUp() {
        originalStrategy = configuration.getProperty(TRANSACTION_OVERDRAW_STRATEGY);
        originalMaximumBalance = configuration.getProperty(MAXIMUM_ACCOUNT_BALANCE);
        configuration.updateProperty(MAXIMUM_ACCOUNT_BALANCE, new BigDecimal("1000"));

        String guid = UUID.randomUUID().toString();
        // The merchant is an API user, and its id keys the transactions, audit events and virtual
        // accounts looked up below.
        merchant = ApiUser.of("merchant-" + guid, "secret", ApiUserState.ENABLED, Collections.emptyList());
        customerDao.save(merchant);
        customer = Customer.of(guid, "Customer " + guid, "user-" + guid, CustomerState.ENABLED);
        customerDao.save(customer);
        // The personal account is built and attached directly, starting at 100 with a minimum
        // balance of zero, which is the base for every balance below.
        PersonalMoneyAccount account = new PersonalMoneyAccount();
        account.setName(customer.getName());
        account.setMinimumBalance(BigDecimal.ZERO);
        account.setBalance(new BigDecimal("100"));
        account.setAccountOwner(customer);
        customerDao.save(account);
        // Linking the account to the customer lets personalBalance read it through the customer.
        customer.setPersonalMoneyAccount(account);
        customerDao.flush();
    }

    @After
    public void restoreConfiguration() {
        configuration.updateProperty(TRANSACTION_OVERDRAW_STRATEGY, originalStrategy);
        configuration.updateProperty(MAXIMUM_ACCOUNT_BALANCE, originalMaximumBalance);
    }

    @Test
    public void reserveThenSettleMovesTheSettledAmountAndReleasesTheRest() {
        // A virtual account of 10 for this merchant is drawn first: reserving 30 and then 20 takes
        // the 10 virtual plus 40 personal, leaving 100 - 40 = 60.
        VirtualMoneyAccount virtualAccount = addVirtualAccount("10");
        reserve("t1", "r1", "30");
        reserve("t1", "r2", "20");
        assertAmount("60", personalBalance());
        assertAmount("0", virtualAccount.getBalance());

        // Settling 35 of the 50 reserved uses the 10 virtual plus 25 personal, and the 15 personal
        // not needed is released, so the balance rises to 60 + 15 = 75.
        assertEquals(TransactionStatus.SUCCESS, settle("t1", "35").getStatus());

        assertAmount("75", personalBalance());
        assertAmount("0", virtualAccount.getBalance());
        TransactionSettlementEvent event = auditDao.getTransactionSettlementEvent(merchant.getId(), "t1");
        assertAmount("10", event.getVirtualAmount());
        assertAmount("25", event.getPersonalAmount());
        assertAmount("0", event.getCreatedDebt());
        assertAmount("75", event.getFinalPersonalBalance());
        assertEquals(2, auditDao.getMoneyReservationEvents(merchant.getId(), "t1").size());
        assertTrue(customer.getOpenTransactions().isEmpty());
        // Queries the metadata rows stored for the settlement event; exactly one value is
        // expected, namely the GUI metadata passed with the call.
        List<String> metadata = sessionFactory.getCurrentSession()
                .createQuery("select value from MoneyEventMetadata where moneyAuditEvent = :event").setEntity("event", event).list();
        assertEquals(Collections.singletonList(Metadata.YPS_GUI_METADATA_VALUE), metadata);
        // Repeating the same settlement reports DUPLICATE_REQUEST_OK instead of SUCCESS.
        assertEquals(TransactionStatus.DUPLICATE_REQUEST_OK, settle("t1", "35").getStatus());
    }

    @Test
    public void cancellingReleasesTheReservedMoney() {
        reserve("t2", "r1", "30");
        reserve("t2", "r2", "20");

        // Cancelling only r1 returns its 30, so the balance goes from 50 to 80, and the
        // cancellation event records who asked for it.
        transactionProcessingService.cancelReservation(merchant.getId(), "t2", "r1", "not needed",
                ReservationCancellationRequester.ADMIN, METADATA);
        assertAmount("80", personalBalance());
        assertEquals(ReservationCancellationRequester.ADMIN,
                auditDao.getLastReservationCancellationEvent(merchant.getId(), "t2", "r1").getRequester());

        // Cancelling the whole transaction releases the remaining r2 reservation of 20, restoring
        // 100, and any later settlement is refused.
        transactionProcessingService.cancelTransaction("user", merchant.getId(), "t2", "aborted", METADATA);
        assertAmount("100", personalBalance());
        assertNotNull(auditDao.getTransactionCancellationEvent(merchant.getId(), "t2"));
        expectRefusal(ErrorMessageKey.CANCELLED_TRANSACTION, () -> settle("t2", "10"));
    }

    @Test
    public void payTakesVirtualMoneyFirstAndIsRefusedBeyondTheBalanceWhenOverdrawIsDenied() {
        configuration.updateProperty(TRANSACTION_OVERDRAW_STRATEGY, TransactionOverdrawStrategy.DENY_OVERDRAW);
        addVirtualAccount("10");

        // Paying 25 also takes virtual money first: 10 virtual and 15 personal, leaving 85.
        pay("t3", "25");
        MoneyTransferEvent event = auditDao.getMoneyTransferEvent(merchant.getId(), "t3");
        assertAmount("10", event.getVirtualAmount());
        assertAmount("15", event.getPersonalAmount());
        assertAmount("85", personalBalance());

        // The virtual account is now empty, so 90 exceeds the 85 available; the payment fails, the
        // balance stays 85 and no transfer event is stored.
        expectRefusal(ErrorMessageKey.INSUFFICIENT_ACCOUNT_BALANCE, () -> pay("t4", "90"));
        assertAmount("85", personalBalance());
        assertNull(auditDao.getMoneyTransferEvent(merchant.getId(), "t4"));
    }

    @Test
    public void settlementAboveTheReservationFollowsTheOverdrawStrategy() {
        // Reserving 10 leaves 90 in the personal account.
        reserve("t5", "r1", "10");

        configuration.updateProperty(TRANSACTION_OVERDRAW_STRATEGY, TransactionOverdrawStrategy.DENY_OVERDRAW);
        // Under DENY_OVERDRAW, settling 15 against a reservation of 10 is refused.
        expectRefusal(ErrorMessageKey.OVERDRAW_FORBIDDEN, () -> settle("t5", "15"));

        configuration.updateProperty(TRANSACTION_OVERDRAW_STRATEGY,
                TransactionOverdrawStrategy.ALLOW_OVERDRAW_FOR_SUFFICIENT_BALANCE);
        // Under ALLOW_OVERDRAW_FOR_SUFFICIENT_BALANCE, 101 exceeds the 10 reserved plus the 90
        // left, so it fails with InsufficientBalanceException and the balance stays 90. That
        // exception is caught here directly instead of through expectRefusal.
        try {
            settle("t5", "101");
            fail("settlement beyond the balance must be refused");
        } catch (InsufficientBalanceException expected) {
            assertAmount("90", personalBalance());
        }
        // 15 fits, taking the 10 reserved plus 5 more: 90 - 5 = 85.
        settle("t5", "15");
        assertAmount("85", personalBalance());
    }

    @Test
    public void overdrawRegistersADebtThatALaterDepositSettles() {
        configuration.updateProperty(TRANSACTION_OVERDRAW_STRATEGY, TransactionOverdrawStrategy.REGISTER_DEBT);

        // With REGISTER_DEBT, paying 130 from 100 empties the account and records the 30 shortfall
        // as one debt.
        pay("t6", "130");
        assertAmount("0", personalBalance());
        assertEquals(1, customer.getDebts().size());
        assertAmount("30", customer.getDebts().get(0).getAmount());

        // The deposit of 50 clears the 30 debt and credits the rest, leaving 20.
        depositAndWithdrawalService.paymentGatewayDeposit(customer, new BigDecimal("50"), "top-up", merchant,
                "deposit-t6", "gateway-t6", null, METADATA);
        assertTrue(customer.getDebts().isEmpty());
        assertAmount("20", personalBalance());
    }

    @Test
    public void depositOverTheMaximumBalanceIsRefused() {
        // Lowering the maximum to 120 makes a deposit of 30 onto 100 exceed it (130 > 120), so it
        // is refused and the balance stays 100.
        configuration.updateProperty(MAXIMUM_ACCOUNT_BALANCE, new BigDecimal("120"));

        expectRefusal(ErrorMessageKey.DEPOSIT_EXCEEDS_LIMIT, () -> depositAndWithdrawalService.paymentGatewayDeposit(customer,
                new BigDecimal("30"), "top-up", merchant, "deposit-t7", "gateway-t7", null, METADATA));
        assertAmount("100", personalBalance());
    }

    private VirtualMoneyAccount addVirtualAccount(String balance) {
        // The virtual account is credited, saved, linked to the customer and flushed before the
        // service is called.
        VirtualMoneyAccount account = VirtualMoneyAccount.of(customer, merchant);
        account.increaseBalance(new BigDecimal(balance));
        customerDao.save(account);
        customer.addVirtualMoneyAccount(account);
        customerDao.flush();
        return account;
    }

    private void reserve(String transactionId, String reservationId, String amount) {
        transactionProcessingService.microReserve(customer.getGuid(), "user", merchant.getId(), transactionId,
                reservationId, new BigDecimal(amount), "print job", METADATA);
    }

    private TransactionInfo settle(String transactionId, String amount) {
        return transactionProcessingService.settle("user", merchant.getId(), transactionId, new BigDecimal(amount),
                "printed", METADATA);
    }

    private void pay(String transactionId, String amount) {
        transactionProcessingService.pay(customer.getGuid(), merchant.getId(), transactionId, new BigDecimal(amount),
                "copy", METADATA);
    }

    private BigDecimal personalBalance() {
        return customer.getPersonalMoneyAccount().getBalance();
    }

    /**
     * fail throws an AssertionError, which this catch does not trap, so an operation that succeeds
     * fails the test; a TransactionProcessingException passes only if its key matches.
     */
    private static void expectRefusal(ErrorMessageKey key, Runnable operation) {
        try {
            operation.run();
            fail("expected refusal " + key);
        } catch (TransactionProcessingException e) {
            assertEquals(key, e.getKey());
        }
    }

    /**
     * compareTo ignores scale, and the message shows both amounts when they differ.
     */
    private static void assertAmount(String expected, BigDecimal actual) {
        assertEquals("expected " + expected + " but was " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }
}
