/*
 * Runs voucher redemption end to end with the full root context, in a transaction rolled back
 * after each test. The setup reads the maximum account balance, sets it to 1000 and creates a new
 * enabled customer with zero balances, and the teardown writes the saved limit back. One test
 * generates a voucher, finds its code through the administrative filter, redeems it into the
 * customer's personal account and expects a second redemption to be refused while the balance
 * stays the same. The other expects an expired voucher to be refused both before and after the
 * expiration job has marked it. expectRefusal checks the error key carried by
 * IllegalInputException.
 */
package com.bridalio.vault.voucher;

import static com.bridalio.vault.util.configuration.ConfigurationProperties.MAXIMUM_ACCOUNT_BALANCE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.appinfrastructure.db.filtering.SortOrder;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.Operator;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.service.administration.CustomerAdministrationService;
import com.bridalio.vault.service.paymentsystem.PersonalDepositAndWithdrawalService;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.util.pageSupport.BasicFilter;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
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
public class VoucherServiceTest {

    private static final Metadata METADATA = Metadata.ypsGuiMetadata();

    @Autowired
    private VoucherService voucherService;
    @Autowired
    private VoucherAdministrationService voucherAdministrationService;
    @Autowired
    private VoucherDao voucherDao;
    @Autowired
    private CustomerAdministrationService customerAdministrationService;
    @Autowired
    private PersonalDepositAndWithdrawalService depositAndWithdrawalService;
    @Autowired
    private ConfigurationService configuration;

    private BigDecimal originalMaximumBalance;
    private Customer customer;

    @Before
    public void setUp() {
        // Kept so the After method can restore it, whatever value the test leaves behind.
        originalMaximumBalance = configuration.getProperty(MAXIMUM_ACCOUNT_BALANCE);
        configuration.updateProperty(MAXIMUM_ACCOUNT_BALANCE, new BigDecimal("1000"));
        // The random GUID gives each test its own customer, user name and accounts.
        String guid = UUID.randomUUID().toString();
        customer = customerAdministrationService.createCustomer(guid, "Customer " + guid, "user-" + guid, CustomerState.ENABLED,
                BigDecimal.ZERO, BigDecimal.ZERO, "user-" + guid, METADATA);
    }

    @After
    public void restoreConfiguration() {
        configuration.updateProperty(MAXIMUM_ACCOUNT_BALANCE, originalMaximumBalance);
    }

    @Test
    public void generatedVoucherIsRedeemedOnceAndRefusedTheSecondTime() {
        BigDecimal amount = new BigDecimal("12.34");
        // Zeroing the milliseconds lets this exact instant serve as the lower bound of the
        // expiration filter below, whose window closes one second later.
        DateTime expiration = DateUtil.nowUtc().plusDays(30).withMillisOfSecond(0);
        voucherAdministrationService.generateVouchers(amount, 1, expiration);
        // Filters NEW vouchers with exactly this amount and expiration, with the highest ID first,
        // so get(0) is the voucher just generated even if older ones match.
        List<Voucher> vouchers = voucherAdministrationService.filterVouchers(null, amount, Operator.EQUALS, VoucherState.NEW, expiration,
                expiration.plusSeconds(1), BasicFilter.of(1, 10, SortOrder.DESC, "id")).getResults();
        String code = vouchers.get(0).getCode();

        VoucherRedemptionEvent event = voucherService.redeemVoucherThroughSelfService(code, customer.getId(), METADATA);

        // The customer started at zero, so both the event's balance change and the personal
        // balance equal 12.34.
        assertEquals(0, amount.compareTo(event.getBalanceChange()));
        assertEquals(0, amount.compareTo(depositAndWithdrawalService.getPersonalAccountBalance(customer, METADATA)));
        assertEquals(VoucherState.REDEEMED, voucherDao.findByCode(code).getState());
        // A second attempt on the now REDEEMED voucher must fail with INVALID_VOUCHER_STATE, and
        // the balance check after it shows nothing more was credited.
        expectRefusal(ErrorMessageKey.INVALID_VOUCHER_STATE, code);
        assertEquals(0, amount.compareTo(depositAndWithdrawalService.getPersonalAccountBalance(customer, METADATA)));
    }

    @Test
    public void expiredVoucherIsRefusedAndMarkedExpiredByTheExpirationJob() {
        // An 8-character random suffix keeps the code unique across runs.
        String code = "exp-" + UUID.randomUUID().toString().substring(0, 8);
        // Voucher.of leaves the voucher NEW, and its expiration date lies one day in the past.
        voucherDao.save(Voucher.of(code, BigDecimal.TEN, DateUtil.nowUtc().minusDays(1)));

        // It is refused as expired by its date alone, while still NEW and before any job has run.
        expectRefusal(ErrorMessageKey.VOUCHER_EXPIRED, code);

        voucherService.expireVouchers();
        Voucher voucher = voucherDao.findByCode(code);
        // refresh reloads the state that expireVouchers wrote, since findByCode may return the
        // instance the session already holds.
        voucherDao.refresh(voucher);
        assertEquals(VoucherState.EXPIRED, voucher.getState());
        expectRefusal(ErrorMessageKey.VOUCHER_EXPIRED, code);
        // Neither refusal credited anything, so the balance is still the starting zero.
        assertEquals(0, BigDecimal.ZERO.compareTo(depositAndWithdrawalService.getPersonalAccountBalance(customer, METADATA)));
    }

    /**
     * Passes only if redemption throws IllegalInputException with the given key. fail() throws an
     * AssertionError, which this catch does not take, so a redemption that succeeds fails the
     * test.
     */
    private void expectRefusal(ErrorMessageKey key, String code) {
        try {
            voucherService.redeemVoucherThroughSelfService(code, customer.getId(), METADATA);
            fail("redemption must be refused with " + key);
        } catch (IllegalInputException e) {
            assertEquals(key, e.getKey());
        }
    }
}
