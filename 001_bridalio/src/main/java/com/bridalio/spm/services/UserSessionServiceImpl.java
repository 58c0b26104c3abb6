/*
 * Spring service, with each public call run in a transaction, that moves a device user session
 * through its states. startUserSession creates a CREATED session for an SPM. assignUserToSession
 * attaches a customer and moves the session to INITIALIZED. finishUserSession and
 * closeUserSessionsForDevice share one close routine that marks a session CLOSED and disconnects
 * each of its recharging sessions. getUserInfo and getCreditInfo read the assigned customer and
 * build display objects from user-management data and the personal account balance.
 */
package com.bridalio.spm.services;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.spm.dao.UserSessionDao;
import com.bridalio.vault.dao.MoneyAccountDao;
import com.bridalio.vault.dao.SpmDao;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.spm.CreditInfo;
import com.bridalio.vault.domain.spm.RechargingSession;
import com.bridalio.vault.domain.spm.Spm;
import com.bridalio.vault.domain.spm.UserInfo;
import com.bridalio.vault.domain.spm.UserSession;
import com.bridalio.vault.domain.spm.UserSessionState;
import com.bridalio.vault.domain.spm.UserSessionType;
import com.bridalio.vault.domain.usermanagement.User;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.service.CustomerService;
import com.bridalio.vault.service.paymentsystem.PersonalDepositAndWithdrawalService;
import com.bridalio.vault.service.spm.UserSessionService;
import com.bridalio.vault.service.usermanagement.UserManagement;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.util.configuration.ConfigurationProperties;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class UserSessionServiceImpl implements UserSessionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(UserSessionServiceImpl.class);
    // Dependencies
    @Autowired
    private CustomerService customerService;
    @Autowired
    private SpmDao spmDao;
    @Autowired
    private UserSessionDao userSessionDao;
    @Autowired
    private MoneyAccountDao moneyAccountDao;
    @Autowired
    private ConfigurationService configuration;
    @Autowired
    private UserManagement userManagement;
    @Autowired
    private PersonalDepositAndWithdrawalService depositAndWithdrawalService;
    /**
     * Used only while closing sessions, to disconnect the recharging sessions attached to each
     * one.
     */
    @Autowired
    private SpmRechargingService spmRechargingService;

    @Override
    public long startUserSession(long spmId, UserSessionType userSessionType) {
        Spm spm = spmDao.load(spmId);
        // The session starts in CREATED, the only state assignUserToSession accepts, and is
        // stamped with the current UTC time.
        UserSession userSession = UserSession.of(spm, userSessionType, DateUtil.nowUtc(), UserSessionState.CREATED);
        userSessionDao.save(userSession);
        // Flushing writes the insert to the database inside this transaction instead of at commit.
        userSessionDao.flush();
        LOGGER.info("Started SPM user session [{}] on spm id [{}]", userSession.getId(), spmId);
        return userSession.getId();
    }

    @Override
    public void assignUserToSession(long userSessionId, long customerId) {
        LOGGER.debug("Attempting to assign customer id [{}] to user session id [{}]", customerId, userSessionId);
        // The customer is fetched before the session id and state are checked.
        Customer customer = customerService.getCustomer(customerId);
        UserSession userSession = userSessionDao.get(userSessionId);
        Validate.notNull(userSession, "Invalid user session id [%d]", userSessionId);
        // Only CREATED passes, so a second assignment to the same session fails here because the
        // first call moved it to INITIALIZED.
        Validate.isTrue(UserSessionState.CREATED == userSession.getState(),
                ErrorMessageKey.INVALID_STATE, "Invalid user session state. Expected [%s], actual [%s]",
                UserSessionState.CREATED, userSession.getState());
        userSession.setCustomer(customer);
        userSession.setState(UserSessionState.INITIALIZED);
        userSessionDao.update(customer);
        LOGGER.info("Assigned customer [id:{}, externalId:{}] to user session id [{}]", customerId, customer.getGuid(),
                userSessionId);
    }

    @Override
    public void finishUserSession(long userSessionId) {
        // Uses the same close routine as closeUserSessionsForDevice.
        closeUserSession(userSessionDao.get(userSessionId));
    }

    @Override
    public UserInfo getUserInfo(long userSessionId) {
        final UserSession userSession = userSessionDao.get(userSessionId);
        final Customer customer = userSession.getCustomer();

        // Depends on a customer having been assigned; the customer's guid is the key used to find
        // the user in user management.
        final User user = userManagement.getUserById(customer.getGuid());

        final UserInfo userInfo = new UserInfo();
        userInfo.setLoginName(user.getLookupKey());
        userInfo.setUserName(user.getDisplayName());
        // For example, display name "Front Desk" and lookup key "desk1" give "Front Desk (desk1)".
        userInfo.setUserNameFull(String.format("%s (%s)", user.getDisplayName(), user.getLookupKey()));
        return userInfo;
    }

    @Override
    public CreditInfo getCreditInfo(long userSessionId, Locale locale, Metadata metadata) {

        final UserSession userSession = userSessionDao.get(userSessionId);

        final Customer customer = userSession.getCustomer();

        // The configured currency code is turned into its ISO 4217 numeric code, for example "EUR"
        // gives 978. Currency.getInstance throws IllegalArgumentException for a code it does not
        // know.
        int currencyIsoCode = Currency.getInstance(configuration.getProperty(ConfigurationProperties.CURRENCY)).getNumericCode();

        CreditInfo credit = new CreditInfo();

        // personal account balance
        BigDecimal availableBalance = depositAndWithdrawalService.getPersonalAccountBalance(customer, metadata);

        credit.setCredit(availableBalance);
        // The numeric balance and its locale-formatted text are stored side by side.
        credit.setCreditText(formatBalance(availableBalance, locale));
        credit.setCurrencyIsoCode(currencyIsoCode);
        
        return credit;
    }

    @Override
    public void closeUserSessionsForDevice(long deviceId) {
        // Only sessions the DAO reports as open for the device are closed.
        List<UserSession> userSessions = userSessionDao.getOpenUserSessionsForDevice(deviceId);
        for (UserSession userSession : userSessions) {
            closeUserSession(userSession);
        }
    }

    private void closeUserSession(UserSession userSession) {
        userSession.setState(UserSessionState.CLOSED);
        // Each recharging session is disconnected by id, and the returned boolean is not checked.
        // The session is updated only after the loop.
        for (RechargingSession rechargingSession : userSession.getRechargingSessions()) {
            spmRechargingService.disconnectRechargingSession(rechargingSession.getId());
        }
        userSessionDao.update(userSession);
        LOGGER.info("Closed user session id [{}] for device id [{}]", userSession.getId(), userSession.getSpm().getId());
    }

    private String formatBalance(final BigDecimal balance, final Locale locale) {
        // The result always has exactly two decimals and no grouping separators, with the locale's
        // decimal mark, so 1234.5 gives "1234.50" for Locale.US and "1234,50" for Locale.GERMANY.
        NumberFormat currencyFormatter = DecimalFormat.getInstance(locale);
        currencyFormatter.setMinimumFractionDigits(2);
        currencyFormatter.setMaximumFractionDigits(2);
        currencyFormatter.setGroupingUsed(false);
        return currencyFormatter.format(balance.doubleValue());
    }
}
