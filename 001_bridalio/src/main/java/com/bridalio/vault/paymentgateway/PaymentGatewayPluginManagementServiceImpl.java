/*
 * Manages payment gateway records: it validates input, builds or loads a PaymentGateway, asks
 * PaymentGatewayPluginService to ping the integration, and persists the result through
 * PaymentGatewayDao. Create and update share one flow: validate, set every field, ping, then save
 * or update with an immediate flush. A DataIntegrityViolationException from that write is turned
 * into an "already exists" input error. Enable, disable and remove first load the entity through a
 * write-locked DAO query and then change it. The list variants apply the single-id method to each
 * id in order.
 */
package com.bridalio.vault.paymentgateway;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.util.Validate;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
class PaymentGatewayPluginManagementServiceImpl implements PaymentGatewayPluginManagementService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PaymentGatewayPluginManagementServiceImpl.class);

    private PaymentGatewayDao paymentGatewayDao;
    private PaymentGatewayPluginService paymentGatewayPluginService;

    @Autowired
    PaymentGatewayPluginManagementServiceImpl(PaymentGatewayDao paymentGatewayDao, PaymentGatewayPluginService paymentGatewayPluginService) {
        this.paymentGatewayDao = paymentGatewayDao;
        this.paymentGatewayPluginService = paymentGatewayPluginService;
    }

    @Override
    public PaymentGateway createPaymentGateway(String name, String url, String iconUrl, PaymentGatewayState state, String termsAndConditions, boolean showTermsAndConditions,
                                               BigDecimal minimumDepositAmount) {
        LOGGER.debug("Attempting to create payment gateway using arguments [name:{}, url:{}, iconUrl:{}, state:{}, minimumDepositAmount:{}]", name, url, iconUrl, state,
                minimumDepositAmount);
        // Validation runs before any object is built or the integration is pinged, so rejected
        // input never reaches the plugin service or the DAO.
        validateCreatePaymentGateway(name, url, iconUrl, state, termsAndConditions, minimumDepositAmount);

        PaymentGateway newPaymentGateway = new PaymentGateway();
        newPaymentGateway.setName(name);
        newPaymentGateway.setUrl(url);
        newPaymentGateway.setIconUrl(iconUrl);
        newPaymentGateway.setState(state);
        newPaymentGateway.setTermsAndConditions(termsAndConditions);
        newPaymentGateway.setShowTermsAndConditions(showTermsAndConditions);
        newPaymentGateway.setMinimumDepositAmount(minimumDepositAmount);
        // The ping sees the fully populated gateway, and it runs before the DAO write, so a ping
        // that throws leaves nothing saved.
        this.paymentGatewayPluginService.pingIntegration(newPaymentGateway);
        try {
            paymentGatewayDao.save(newPaymentGateway);
            // Flushing inside the try makes a constraint violation from this write surface here,
            // where it becomes PAYMENT_GATEWAY_CONNECTION_ALREADY_EXISTS, rather than later at
            // commit outside the catch.
            paymentGatewayDao.flush();
        } catch (DataIntegrityViolationException dive) {
            throw new IllegalInputException(dive, "Payment gateway connection already exists.", ErrorMessageKey.PAYMENT_GATEWAY_CONNECTION_ALREADY_EXISTS);
        }
        LOGGER.info("Created new payment gateway using arguments [name:{}, url:{}, iconUrl:{}, state:{}, minimumDepositAmount:{}]", name, url, iconUrl, state,
                minimumDepositAmount);
        return newPaymentGateway;
    }

    @Override
    public PaymentGateway getPaymentGateway(Long paymentGatewayId) {
        final PaymentGateway paymentGateway = paymentGatewayDao.getPaymentGateway(paymentGatewayId);
        // A null from the DAO means no gateway has that id, and it is reported as an
        // INVALID_PAYMENT_GATEWAY_ID error instead of being returned.
        Validate.notNull(paymentGateway, ErrorMessageKey.INVALID_PAYMENT_GATEWAY_ID, "invalid payment gateway id [%d]", paymentGatewayId);
        return paymentGateway;
    }

    @Override
    public void updatePaymentGateway(Long paymentGatewayId, String name, String url, String iconUrl, PaymentGatewayState state, String termsAndConditions, boolean showTermsAndConditions,
                                     BigDecimal minimumDepositAmount) {
        LOGGER.debug("Attempting to updated payment gateway [id:{}] using arguments [name:{}, url:{}, iconUrl:{}, state:{}, minimumDepositAmount:{}]", paymentGatewayId, name, url, iconUrl,
                state, minimumDepositAmount);
        // The id is validated before getWriteLockedPaymentGateway, which takes a primitive long. A
        // null Long would otherwise fail with a NullPointerException on unboxing instead of a
        // validation error. The lock is also taken only after all input is accepted.
        validateUpdatePaymentGateway(paymentGatewayId, name, url, iconUrl, state, minimumDepositAmount);
        PaymentGateway paymentGateway = getWriteLockedPaymentGateway(paymentGatewayId);
        paymentGateway.setName(name);
        paymentGateway.setUrl(url);
        paymentGateway.setIconUrl(iconUrl);
        paymentGateway.setState(state);
        paymentGateway.setTermsAndConditions(termsAndConditions);
        paymentGateway.setShowTermsAndConditions(showTermsAndConditions);
        paymentGateway.setMinimumDepositAmount(minimumDepositAmount);
        // The ping checks the new values before they are written, so a ping that throws leaves the
        // stored gateway unchanged.
        this.paymentGatewayPluginService.pingIntegration(paymentGateway);
        try {
            paymentGatewayDao.update(paymentGateway);
            paymentGatewayDao.flush();
        } catch (DataIntegrityViolationException dive) {
            throw new IllegalInputException(dive, "Payment gateway connection already exists.", ErrorMessageKey.PAYMENT_GATEWAY_CONNECTION_ALREADY_EXISTS);
        }
        LOGGER.info("Updated payment gateway [id:{}] using arguments [name:{}, url:{}, iconUrl:{}, state:{}, minimumDepositAmount:{}]", paymentGatewayId, name, url, iconUrl, state,
                minimumDepositAmount);
    }

    @Override
    public void removePaymentGateway(Long paymentGatewayId) {
        LOGGER.debug("Attempting to remove payment gateway [id:{}]", paymentGatewayId);
        validatePaymentGatewayId(paymentGatewayId);
        PaymentGateway paymentGateway = getWriteLockedPaymentGateway(paymentGatewayId);
        // Removal is applied to the entity and written back with update, so the record stays in
        // the DAO. Create and update refuse REMOVED as a state, so it cannot be set through them.
        paymentGateway.remove();
        paymentGatewayDao.update(paymentGateway);
        LOGGER.info("Removed payment gateway [id:{}, name:{}]", paymentGatewayId, paymentGateway.getName());
    }

    @Override
    public List<PaymentGateway> getEnabledPaymentGateways() {
        return paymentGatewayDao.getEnabledPaymentGateways();
    }

    @Override
    public int getEnabledPaymentGatewayCount() {
        return paymentGatewayDao.getEnabledPaymentGatewayCount();
    }

    @Override
    public FilterResult<PaymentGateway> getActivePaymentGateways(BaseFilter filter) {
        // Filtering and paging come from the given filter inside the DAO; nothing is validated
        // here.
        return paymentGatewayDao.getActivePaymentGateways(filter);
    }

    @Override
    public void enablePaymentGateway(Long paymentGatewayId) {
        LOGGER.debug("Attempting to enable payment gateway [id:{}]", paymentGatewayId);
        validatePaymentGatewayId(paymentGatewayId);
        PaymentGateway paymentGateway = getWriteLockedPaymentGateway(paymentGatewayId);
        paymentGateway.enable();
        paymentGatewayDao.update(paymentGateway);
        LOGGER.info("Enabled payment gateway [id:{}, name:{}]", paymentGatewayId, paymentGateway.getName());
    }

    @Override
    public void disablePaymentGateway(Long paymentGatewayId) {
        LOGGER.debug("Attempting to disable payment gateway [id:{}]", paymentGatewayId);
        validatePaymentGatewayId(paymentGatewayId);
        PaymentGateway paymentGateway = getWriteLockedPaymentGateway(paymentGatewayId);
        paymentGateway.disable();
        paymentGatewayDao.update(paymentGateway);
        LOGGER.info("Disabled payment gateway [id:{}, name:{}]", paymentGatewayId, paymentGateway.getName());
    }

    @Override
    public void enablePaymentGateways(List<Long> paymentGatewayIds) {
        LOGGER.debug("Attempting to enable payment gateways with ids [{}]", paymentGatewayIds);
        Validate.notNull(paymentGatewayIds, ErrorMessageKey.INVALID_VALUE, "paymentGatewayIds cannot be null");
        // Ids are handled one at a time in list order, and an empty list does nothing. A null
        // element, or an id with no gateway, throws and stops the loop, so the remaining ids are
        // not processed.
        paymentGatewayIds.forEach(this::enablePaymentGateway);
    }

    @Override
    public void disablePaymentGateways(List<Long> paymentGatewayIds) {
        LOGGER.debug("Attempting to disable payment gateways with ids [{}]", paymentGatewayIds);
        Validate.notNull(paymentGatewayIds, ErrorMessageKey.INVALID_VALUE, "paymentGatewayIds cannot be null");
        // Same order and stopping rule as enablePaymentGateways, applied through
        // disablePaymentGateway.
        paymentGatewayIds.forEach(this::disablePaymentGateway);
    }

    @Override
    public void removePaymentGateways(List<Long> paymentGatewayIds) {
        LOGGER.debug("Attempting to remove payment gateways with ids [{}]", paymentGatewayIds);
        Validate.notNull(paymentGatewayIds, ErrorMessageKey.INVALID_VALUE, "paymentGatewayIds cannot be null");
        // Same order and stopping rule as enablePaymentGateways, applied through
        // removePaymentGateway.
        paymentGatewayIds.forEach(this::removePaymentGateway);
    }

    private void validateCreatePaymentGateway(String name, String url, String iconUrl, PaymentGatewayState state, String termsAndConditions, BigDecimal minimumDepositAmount) {
        // Blank checks come first and parsing second. url must be non-blank and parseable, while
        // iconUrl is only run through validateUrl.
        Validate.notBlank(name, ErrorMessageKey.BLANK_ARGUMENT, "name cannot be blank");
        Validate.notBlank(url, ErrorMessageKey.BLANK_ARGUMENT, "url cannot be blank");
        Validate.notBlank(termsAndConditions, ErrorMessageKey.BLANK_ARGUMENT, "terms and conditions cannot be blank");
        validateUrl(url);
        validateUrl(iconUrl);
        Validate.notNull(state, ErrorMessageKey.INVALID_VALUE, "state cannot be null");
        Validate.isTrue(state != PaymentGatewayState.REMOVED, ErrorMessageKey.INVALID_VALUE, "state cannot be REMOVED");
        // null is accepted; any other value must be strictly positive. compareTo ignores scale, so
        // 0 and 0.00 both compare equal to ZERO and are rejected, while 0.01 passes.
        Validate.isTrue(minimumDepositAmount == null || minimumDepositAmount.compareTo(BigDecimal.ZERO) > 0, ErrorMessageKey.INVALID_VALUE, "minimumDepositAmount cannot be negative or zero");
    }

    private void validateUpdatePaymentGateway(Long paymentGatewayId, String name, String url, String iconUrl, PaymentGatewayState state, BigDecimal minimumDepositAmount) {
        // The id check comes first, so a null id is reported before any field error.
        validatePaymentGatewayId(paymentGatewayId);
        Validate.notBlank(name, ErrorMessageKey.BLANK_ARGUMENT, "name cannot be blank");
        Validate.notBlank(url, ErrorMessageKey.BLANK_ARGUMENT, "url cannot be blank");
        validateUrl(url);
        validateUrl(iconUrl);
        Validate.notBlank(url, ErrorMessageKey.BLANK_ARGUMENT, "terms and conditions cannot be blank");
        Validate.notNull(state, ErrorMessageKey.INVALID_VALUE, "state cannot be null");
        Validate.isTrue(state != PaymentGatewayState.REMOVED, ErrorMessageKey.INVALID_VALUE, "state cannot be REMOVED");
        Validate.isTrue(minimumDepositAmount == null || minimumDepositAmount.compareTo(BigDecimal.ZERO) > 0, ErrorMessageKey.INVALID_VALUE, "minimumDepositAmount cannot be negative or zero");
    }

    private void validatePaymentGatewayId(Long paymentGatewayId) {
        Validate.notNull(paymentGatewayId, ErrorMessageKey.INVALID_VALUE, "id cannot be null");
    }

    private PaymentGateway getWriteLockedPaymentGateway(long paymentGatewayId) {
        PaymentGateway paymentGateway = paymentGatewayDao.getWriteLockedPaymentGateway(paymentGatewayId);
        // A null result becomes INVALID_PAYMENT_GATEWAY_ID, with the id formatted into the message
        // through %d.
        Validate.notNull(paymentGateway, ErrorMessageKey.INVALID_PAYMENT_GATEWAY_ID, "Invalid payment gateway id [%d]", paymentGatewayId);
        return paymentGateway;
    }

    private void validateUrl(final String stringUrl) {
        try {
            final URL url = new URL(stringUrl);
        } catch (MalformedURLException e) {
            throw new IllegalInputException("invalid url", ErrorMessageKey.INVALID_VALUE, stringUrl);
        }
    }
}
