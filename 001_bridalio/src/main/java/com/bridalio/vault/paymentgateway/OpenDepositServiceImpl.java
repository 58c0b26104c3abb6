/*
 * Drives a gateway deposit through its life cycle. prepareDeposit creates it in state NEW under
 * the customer's personal money account, updatePaymentInformation sets amount and gateway, and
 * startPayment moves it to PENDING and asks the gateway plugin for a redirect URL.
 * updatePaymentForDeposit copies the gateway's reported state and books the money on SUCCESSFUL.
 * Cancel removes a deposit only while it is NEW, while expire removes it in any state, and every
 * state-changing method loads the deposit through getWriteLockedOpenDeposit before checking its
 * state.
 */
package com.bridalio.vault.paymentgateway;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.MoneyAccount;
import com.bridalio.vault.domain.PersonalMoneyAccount;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.exception.TransactionProcessingException;
import com.bridalio.vault.service.LicenseService;
import com.bridalio.vault.service.paymentsystem.PersonalDepositAndWithdrawalService;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.util.configuration.ConfigurationProperties;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.utils.URIBuilder;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
class OpenDepositServiceImpl implements OpenDepositService {

    private static final Logger LOGGER = LoggerFactory.getLogger(OpenDepositServiceImpl.class);

    private PersonalDepositAndWithdrawalService depositAndWithdrawalService;
    private LicenseService licenseService;
    private ConfigurationService configuration;
    private PaymentGatewayPluginService paymentGatewayPluginService;
    private PaymentGatewayDao paymentGatewayDao;

    @Autowired
    OpenDepositServiceImpl(PersonalDepositAndWithdrawalService depositAndWithdrawalService,
                           LicenseService licenseService, ConfigurationService configuration,
                           PaymentGatewayPluginService paymentGatewayPluginService, PaymentGatewayDao paymentGatewayDao) {
        this.depositAndWithdrawalService = depositAndWithdrawalService;
        this.licenseService = licenseService;
        this.configuration = configuration;
        this.paymentGatewayPluginService = paymentGatewayPluginService;
        this.paymentGatewayDao = paymentGatewayDao;
    }

    /**
     * Returns the new deposit's UUID, which callers pass as depositId in every later call. License
     * and argument checks run before the customer lookup, so invalid input fails without a
     * database read; the customer must then exist and be ENABLED.
     */
    @Override
    public String prepareDeposit(String customerGuid, BigDecimal amount, String currency, Long merchantId, String description, String returnUrl) {
        LOGGER.debug("Attempting to prepare deposit of amount [{}] in currency [{}] for [customerGuid:{}, merchantAccountId:{}, description:{}], returnUrl:{}",
                amount, currency, customerGuid, merchantId, description, returnUrl);
        validatePaymentGatewayLicense();
        validatePrepareDepositInput(customerGuid, currency, merchantId, returnUrl);
        Customer customer = getCustomer(customerGuid);
        validateCustomerState(customer);
        PersonalMoneyAccount moneyAccount = customer.getPersonalMoneyAccount();
        ApiUser merchantAccount = paymentGatewayDao.getMerchantAccount(merchantId);
        String depositIdentifier = generateUUID();
        OpenDeposit deposit = OpenDeposit.of(depositIdentifier, amount, description, customer, moneyAccount, merchantAccount, DateUtil.nowUtc());
        // The depositId query parameter is added only when a return URL was given. If the URL
        // already has a query such as x=1, URIBuilder appends &depositId=<uuid>; otherwise it
        // starts the query with ?depositId=<uuid>.
        if(returnUrl != null) {
            returnUrl = addParamToReturnURL(returnUrl, depositIdentifier);
            deposit.setReturnUrl(returnUrl);
        }
        // The deposit is not saved directly; it is added to the money account, and the account is
        // passed to update.
        moneyAccount.addOpenDeposit(deposit);
        paymentGatewayDao.update(moneyAccount);
        LOGGER.info("Prepared deposit of amount [{}] for [customerGuid:{}, merchantAccountId:{}, depositId:{}, description:{}, returnUrl:{}]",
                amount, customerGuid, merchantId, depositIdentifier, description, returnUrl);
        return depositIdentifier;
    }

    /**
     * Requires the deposit to still be NEW, so amount and gateway can be changed repeatedly before
     * startPayment but not after it.
     */
    @Override
    public void updatePaymentInformation(String depositId, BigDecimal amount, Long paymentGatewayId) {
        LOGGER.debug("Attempting to update deposit [{}] with payment for amount [{}] using payment gateway [{}]", depositId, amount, paymentGatewayId);
        validatePaymentGatewayLicense();
        validateUpdatePaymentInfo(depositId, amount, paymentGatewayId);
        OpenDeposit openDeposit = paymentGatewayDao.getWriteLockedOpenDeposit(depositId);
        Validate.isTrue(openDeposit.getState() == PaymentState.NEW, ErrorMessageKey.INVALID_STATE, "deposit already started", openDeposit.getState());
        // The maximum-limit check uses the new amount and runs before the gateway lookup and
        // before anything is written, so an over-limit request leaves the deposit unchanged.
        if (depositAndWithdrawalService.depositWillExceedMaximumLimit(openDeposit.getCustomer(), amount)) {
            throw new TransactionProcessingException("FAILED deposit of [%f] into moneyAccount id [%d]. Deposit exceeds configured limit",
                    ErrorMessageKey.DEPOSIT_EXCEEDS_LIMIT, amount, openDeposit.getMoneyAccount().getId());
        }
        PaymentGateway paymentGateway = paymentGatewayDao.getPaymentGateway(paymentGatewayId);
        openDeposit.setAmount(amount);
        openDeposit.setPaymentGateway(paymentGateway);
        paymentGatewayDao.update(openDeposit);
        LOGGER.info("Deposit [{}] updated with payment for amount [{}] using payment gateway [{}]", depositId, amount, paymentGatewayId);
    }

    /**
     * Only a NEW deposit with a non-null returnUrl can start. Its state is saved as PENDING before
     * the plugin prepares the payment, so a repeated call fails the NEW check. The plugin's
     * redirect URL is returned to the caller as it is.
     */
    @Override
    public String startPayment(String depositId, Locale locale, String returnUrl) {
        LOGGER.info("Attempting to start payment for deposit [{}]", depositId);
        OpenDeposit openDeposit = paymentGatewayDao.getWriteLockedOpenDeposit(depositId);
        validateStartPayment(returnUrl, openDeposit);
        openDeposit.setState(PaymentState.PENDING);
        paymentGatewayDao.update(openDeposit);
        // Uses the returnUrl passed to this method, not the one stored on the deposit at
        // preparation.
        String redirectUrl = paymentGatewayPluginService.preparePayment(openDeposit.getPaymentGateway(),  openDeposit.getDepositId(),
                openDeposit.getAmount(), openDeposit.getDescription(), returnUrl, locale);
        LOGGER.info("Payment for deposit [{}] started", depositId);
        return redirectUrl;
    }

    /**
     * Records acceptance without checking the deposit's state.
     */
    @Override
    public void termsAndConditionsAccepted(String depositId) {
        OpenDeposit openDeposit = paymentGatewayDao.getWriteLockedOpenDeposit(depositId);
        openDeposit.setTermsAndConditionsAccepted(true);
        paymentGatewayDao.update(openDeposit);
    }

    /**
     * Asks the deposit's gateway for the payment and applies the reported state. Trace: for a
     * PENDING deposit, a gateway report of PENDING keeps it PENDING, so a later call may update it
     * again. A report of SUCCESSFUL saves that state and books the money; a further call then
     * fails validatePayment because the deposit is no longer PENDING. UNKNOWN or null changes
     * nothing but is still returned.
     */
    @Override
    public PaymentState updatePaymentForDeposit(String depositId, Metadata metadata) {
        LOGGER.debug("Attempting to update payment state for deposit [depositId:{}]", depositId);
        validatePaymentGatewayLicense();
        OpenDeposit deposit = paymentGatewayDao.getWriteLockedOpenDeposit(depositId);
        Payment payment = paymentGatewayPluginService.getPayment(deposit.getPaymentGateway(), depositId);
        // Validation runs before the transaction id is stored, so the match check compares against
        // an id kept from an earlier call, if there is one.
        validatePayment(deposit, payment.getTransactionId(), payment.getPaymentState());
        setTransactionIdIfEmpty(deposit, payment.getTransactionId());
        if (payment.getPaymentState() != PaymentState.UNKNOWN && payment.getPaymentState() != null) {
            deposit.setState(payment.getPaymentState());
            // Only FAILED records the gateway's description as the failure reason; other states
            // leave the field as it was.
            if (payment.getPaymentState() == PaymentState.FAILED) {
                deposit.setFailureReason(payment.getDescription());
            }
            paymentGatewayDao.update(deposit);
            LOGGER.info("Updated deposit [id:{}] using payment gateway [{}] to state [{}]", depositId, deposit.getPaymentGateway(), payment.getPaymentState());

            // The state is saved as SUCCESSFUL before the deposit is booked through
            // depositAndWithdrawalService, within the same transaction.
            if (payment.getPaymentState() == PaymentState.SUCCESSFUL) {
                MoneyAccount moneyAccount = deposit.getMoneyAccount();
                PaymentGatewayDepositEvent event = depositAndWithdrawalService.paymentGatewayDeposit(deposit.getCustomer(), deposit.getAmount(),
                        payment.getDescription(), deposit.getMerchantAccount(), depositId, deposit.getTransactionId(), deposit.getPaymentGateway(), metadata);
                if (deposit.getFailureReason() != null) {
                    deposit.setFailureReason(null);
                    paymentGatewayDao.update(deposit);
                }
                LOGGER.info("Completed deposit for customer [id:{}, externalId:{}] and moneyAccount [id:{}, name:{}] initiated by merchant [name:{}], " +
                                "[depositId:{}, transactionId:{}, amount:{}, description:{}]",
                        deposit.getCustomer().getId(), deposit.getCustomer().getGuid(), moneyAccount.getId(), moneyAccount.getName(),
                        deposit.getMerchantAccount().getName(), depositId, payment.getTransactionId(), deposit.getAmount(),
                        event.getDescription());
            }
        } else {
            LOGGER.info("Payment state for deposit [id:{}] using payment gateway [{}] is unknown, no update done", depositId,deposit.getPaymentGateway());
        }
        return payment.getPaymentState();
    }

    @Override
    public OpenDeposit getOpenDeposit(String depositId) {
        Validate.notBlank(depositId, "depositId cannot be empty");
        return paymentGatewayDao.getOpenDeposit(depositId);
    }

    /**
     * Deletes a deposit only while it is NEW. Once startPayment has moved it to PENDING, it can no
     * longer be removed here, only through expireOpenDeposit.
     */
    @Override
    public void cancelOpenDeposit(String depositId) {
        LOGGER.debug("Attempting to cancel deposit [depositId:{}]", depositId);
        Validate.notBlank(depositId, "depositId cannot be empty");
        OpenDeposit openDeposit = paymentGatewayDao.getWriteLockedOpenDeposit(depositId);
        Validate.notNull(openDeposit, "no deposit with id [" + depositId+ "] found");
        Validate.isTrue(openDeposit.getState() == PaymentState.NEW, ErrorMessageKey.INVALID_STATE,
                "deposit with id [" + depositId + "] cannot be cancelled, deposit already started", openDeposit.getState());
        paymentGatewayDao.delete(openDeposit);
        LOGGER.info("Cancelled deposit [depositId:{}]", depositId);
    }

    @Override
    public FilterResult<OpenDeposit> filterCreatedAndPendingDeposits(String accountName, Long paymentGatewayId, String depositId,
                                                                     String transactionId, BaseFilter baseFilter) {
        // paymentGatewayId is required; the other criteria are passed to the DAO unchecked.
        Validate.notNull(paymentGatewayId, "paymentGatewayId cannot be null");
        return paymentGatewayDao.filterCreatedAndPendingDeposits(accountName, paymentGatewayId, depositId, transactionId, baseFilter);
    }

    @Override
    public List<OpenDeposit> getPendingDepositsCreatedBefore(DateTime pointInTime) {
        Validate.notNull(pointInTime, "pointInTime cannot be null");
        // pointInTime must lie strictly before the current time; a value equal to now or later is
        // rejected.
        Validate.isTrue(pointInTime.isBeforeNow(), ErrorMessageKey.INVALID_VALUE, "pointInTime must be in the past");
        return paymentGatewayDao.getPendingDepositsCreatedBefore(pointInTime);
    }

    @Override
    public List<OpenDeposit> getDepositsCreatedBefore(DateTime pointInTime) {
        Validate.notNull(pointInTime, "pointInTime cannot be null");
        Validate.isTrue(pointInTime.isBeforeNow(), ErrorMessageKey.INVALID_VALUE, "pointInTime must be in the past");
        return paymentGatewayDao.getDepositsCreatedBefore(pointInTime);
    }

    @Override
    public List<OpenDeposit> getPendingDepositsForMoneyAccount(Long moneyAccountId) {
        return paymentGatewayDao.getPendingCreatedDeposits(moneyAccountId);
    }

    /**
     * Deletes the deposit whatever its state, unlike cancelOpenDeposit, which accepts only NEW.
     */
    @Override
    public void expireOpenDeposit(String depositId) {
        LOGGER.debug("Attempting to remove deposit [depositId:{}]", depositId);
        Validate.notNull(depositId,  "depositId cannot be null");
        OpenDeposit openDeposit = paymentGatewayDao.getWriteLockedOpenDeposit(depositId);
        paymentGatewayDao.delete(openDeposit);
        // The gateway is null when updatePaymentInformation never ran, so its id is read with a
        // null guard. The other fields are read from the in-memory object after the delete.
        Long paymentGatewayId = openDeposit.getPaymentGateway() != null ? openDeposit.getPaymentGateway().getId() : null;
        LOGGER.info("Expired deposit [depositId:{}, created:{}, customerId:{}, moneyAccountId:{}, transactionId:{}, paymentGatewayId:{}, paymentState:{}, merchantAccountId:{}]",
                openDeposit.getDepositId(), openDeposit.getCreatedDate(), openDeposit.getCustomer().getId(), openDeposit.getMoneyAccount().getId(),
                openDeposit.getTransactionId(), paymentGatewayId, openDeposit.getState(), openDeposit.getMerchantAccount().getId());
    }

    /**
     * Called by prepareDeposit, updatePaymentInformation and updatePaymentForDeposit. Fails with
     * INSUFFICIENT_LICENSE when licenseService.canUsePaypal() returns false.
     */
    private void validatePaymentGatewayLicense() {
        Validate.isTrue(licenseService.canUsePaypal(), ErrorMessageKey.INSUFFICIENT_LICENSE, "Cannot use Payment Gateway. Insufficient license");
    }

    /**
     * currency must equal the configured CURRENCY property exactly, case included; with EUR
     * configured, eur is rejected. returnUrl is optional, but when it is given it must parse as
     * java.net.URL, which requires a known protocol such as http.
     */
    private void validatePrepareDepositInput(String customerGuid, String currency, Long merchantId, String returnUrl) {
        Validate.notBlank(customerGuid, "customerGuid cannot be empty");
        Validate.notNull(currency, "currency cannot be null");
        Validate.notNull(merchantId, "merchantId cannot be null");
        Validate.isTrue(Objects.equals(configuration.getProperty(ConfigurationProperties.CURRENCY), currency), ErrorMessageKey.UNSUPPORTED_CURRENCY_REQUESTED,
                "Unsupported currency [%s]", currency);
        if(returnUrl != null) {
            try {
                new URL(returnUrl);
            } catch (MalformedURLException e) {
                throw new IllegalInputException("invalid url", ErrorMessageKey.INVALID_VALUE, returnUrl);
            }
        }
    }

    /**
     * Only ENABLED customers may prepare deposits; any other state fails with INVALID_STATE.
     */
    private void validateCustomerState(Customer customer) {
        Validate.isTrue(customer.getState() == CustomerState.ENABLED, ErrorMessageKey.INVALID_STATE, "customer is in invalid state. expected [%s], actual [%s]",
                CustomerState.ENABLED, customer.getState());
    }

    /**
     * A guid that matches no customer fails with INVALID_CUSTOMER_ID instead of returning null.
     */
    private Customer getCustomer(String customerGuid) {
        Customer customer = paymentGatewayDao.findCustomerByGuid(customerGuid);
        Validate.notNull(customer, ErrorMessageKey.INVALID_CUSTOMER_ID, "Customer guid [%s] is invalid", customerGuid);
        return customer;
    }

    /**
     * Random version-4 UUID string of 36 characters, used as the public depositId.
     */
    private String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * amount must be strictly positive. compareTo ignores scale, so 0.00 fails just as 0 does,
     * while 0.01 passes.
     */
    private void validateUpdatePaymentInfo(String depositId, BigDecimal amount, Long paymentGatewayId) {
        Validate.notBlank(depositId, "depositId cannot be empty");
        Validate.notNull(amount, "amount cannot be null");
        Validate.isTrue(amount.compareTo(BigDecimal.ZERO) > 0, ErrorMessageKey.AMOUNT_TOO_LOW, "deposit [%f] cannot be <= 0.", amount);
        Validate.isTrue(paymentGatewayId != null, ErrorMessageKey.INVALID_PAYMENT_GATEWAY_ID, "payment gateway id cannot be null");
    }

    /**
     * returnUrl is checked first, so a null URL is reported even for a deposit that is no longer
     * NEW.
     */
    private void validateStartPayment(String returnUrl, OpenDeposit openDeposit) {
        Validate.isTrue(returnUrl != null, ErrorMessageKey.INVALID_VALUE, "returnUrl cannot be null");
        Validate.isTrue(openDeposit.getState() == PaymentState.NEW, ErrorMessageKey.INVALID_STATE,
                "deposit already started", openDeposit.getState());
    }

    /**
     * Keeps the first transaction id; StringUtils.isEmpty treats both null and an empty string as
     * empty.
     */
    private void setTransactionIdIfEmpty(OpenDeposit deposit, String transactionId) {
        if (StringUtils.isEmpty(deposit.getTransactionId())) {
            deposit.setTransactionId(transactionId);
        }
    }

    /**
     * A gateway report of NEW is rejected, and the deposit must be PENDING. Once a transaction id
     * is stored, the gateway must report the same one, so a different or null reported id fails.
     */
    private void validatePayment(OpenDeposit deposit, String transactionId, PaymentState state) {
        Validate.notNull(deposit, "deposit for provided depositId not found");
        Validate.isTrue(state != PaymentState.NEW, ErrorMessageKey.INVALID_VALUE, "payment state cannot be [%s]", PaymentState.NEW );
        Validate.isTrue(deposit.getState() == PaymentState.PENDING, ErrorMessageKey.INVALID_STATE, "Expected state [%s], actual [%s]",
                PaymentState.PENDING, deposit.getState());
        if (deposit.getTransactionId() != null) {
            Validate.isTrue(Objects.equals(transactionId, deposit.getTransactionId()), ErrorMessageKey.INVALID_VALUE, "transactionIds do not match");
        }
    }

    /**
     * URISyntaxException is rethrown as the same invalid-url error that input validation uses.
     */
    private String addParamToReturnURL(String returnUrl, String depositIdentifier) {
        try {
            return new URIBuilder(returnUrl).addParameter("depositId", depositIdentifier).build().toString();
        } catch (URISyntaxException e) {
            throw new IllegalInputException("invalid url", ErrorMessageKey.INVALID_VALUE, returnUrl);
        }
    }
}
