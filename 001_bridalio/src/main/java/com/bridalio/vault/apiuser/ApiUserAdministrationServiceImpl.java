/*
 * Administers API users inside Spring transactions, validating input before touching the DAO.
 * Every method that changes an existing user fetches it through getLockedApiUser, which rejects
 * unknown or removed ids and calls the DAO's lock. It then changes the user and writes it with
 * update. The single-id enable, disable and remove methods wrap the id in a list and delegate to
 * the list versions, which handle each id in turn within the one transaction of the call.
 * Disabling or removing a user also disables or deletes that merchant's recharges through
 * RechargeService. The two counter methods find users by name and maintain the failed-login count.
 */
package com.bridalio.vault.apiuser;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.dao.CustomerDao;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.service.LicenseService;
import com.bridalio.vault.service.recharge.RechargeService;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.util.configuration.ConfigurationProperties;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.encoding.ShaPasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
class ApiUserAdministrationServiceImpl implements ApiUserAdministrationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApiUserAdministrationServiceImpl.class);

    @Autowired
    private ApiUserDao apiUserDao;

    @Autowired
    private CustomerDao customerDao;

    @Autowired
    private RechargeService rechargeService;

    @Autowired
    private LicenseService licenseService;

    @Autowired
    private ConfigurationService configuration;

    /**
     * The encoder {@code MerchantAuthenticationProvider} checks the passwords with; the name is the salt.
     */
    @Autowired
    private ShaPasswordEncoder loginPasswordEncoder;

    @Override
    @Transactional(readOnly = true)
    public List<ApiUser> getApiUsers() {
        return apiUserDao.findApiUsers();
    }

    @Override
    @Transactional(readOnly = true)
    public FilterResult<ApiUser> filterActiveApiUsers(BaseFilter filter) {
        return apiUserDao.filterApiUsers(null, filter);
    }

    @Override
    @Transactional(readOnly = true)
    public FilterResult<ApiUser> suggestApiUserAccounts(String query, BaseFilter filter) {
        // The query is matched anywhere in the name, ignoring case, so "desk" finds "CashDesk1". A
        // null query is allowed only through filterActiveApiUsers, where it means no name
        // restriction.
        Validate.notNull(query, "'query' cannot be null");
        return apiUserDao.filterApiUsers(query, filter);
    }

    @Override
    @Transactional(readOnly = true)
    public List<ApiUserRole> getAllApiUserRoles() {
        return apiUserDao.findRoles();
    }

    /**
     * When this is called through the Spring proxy, noRollbackFor keeps a not-found error from
     * marking a surrounding transaction for rollback, so the caller can catch it.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = EntityNotFoundException.class)
    public ApiUser getActiveApiUser(Long apiUserId) {
        Validate.notNull(apiUserId, ErrorMessageKey.INVALID_API_USER_ID, "apiUserId cannot be null", apiUserId);
        ApiUser apiUser = apiUserDao.findApiUser(apiUserId);
        if (apiUser == null) {
            throw new EntityNotFoundException("API user [%d] not found", ErrorMessageKey.INVALID_API_USER_ID, apiUserId);
        }
        return apiUser;
    }

    @Override
    @Transactional(readOnly = true)
    public FilterResult<CustomerMoneyAccountEvent> getMerchantHistory(Long customerId, Long apiUserId, DateTime from, DateTime to,
                                                                     List<CustomerMoneyAccountEventType> types, BaseFilter filter) {
        return customerDao.filterCustomerHistory(customerId, apiUserId, from, to, types, null, null, filter);
    }

    /**
     * Checks run in order: license limit, blank name, state, passwords, then a name clash among
     * live users only. Only ENABLED or DISABLED pass the state check; REMOVED or null fail with
     * INVALID_STATE.
     */
    @Override
    public ApiUser createApiUser(String name, String password, String passwordConfirm, ApiUserState state, List<Long> roleIds) {
        LOGGER.debug("Attempting to create API user [name:{}, state:{}, roles:{}]", name, state, roleIds);
        Validate.isTrue(licenseService.canCreateApiUser(), ErrorMessageKey.INSUFFICIENT_LICENSE, "Cannot create API user. License limit has been reached");
        Validate.notBlank(name, "name cannot be blank");
        Validate.isTrue(state == ApiUserState.ENABLED || state == ApiUserState.DISABLED, ErrorMessageKey.INVALID_STATE, "Invalid state [%s]", state);
        validatePassword(password, passwordConfirm);
        if (apiUserDao.findApiUserByName(name) != null) {
            throw new IllegalInputException("API user [%s] already exists", ErrorMessageKey.API_USER_NAME_ALREADY_EXISTS, name);
        }

        // The stored hash depends on the name, which has no setter. updateApiUserPassword hashes
        // with the same stored name, so the two stay consistent.
        ApiUser apiUser = ApiUser.of(name, loginPasswordEncoder.encodePassword(password, name), state, getRoles(roleIds));
        apiUserDao.save(apiUser);
        LOGGER.info("Created API user [id:{}, name:{}]", apiUser.getId(), name);
        return apiUser;
    }

    @Override
    public void updateApiUser(Long apiUserId, ApiUserState state, List<Long> roleIds) {
        LOGGER.debug("Attempting to update API user [id:{}] with [state:{}, roles:{}]", apiUserId, state, roleIds);
        Validate.isTrue(state == ApiUserState.ENABLED || state == ApiUserState.DISABLED, ErrorMessageKey.INVALID_STATE, "Invalid state [%s]", state);
        // The state is validated before any lock is taken. A null or empty roleIds clears all
        // roles.
        ApiUser apiUser = getLockedApiUser(apiUserId);
        changeState(apiUser, state);
        apiUser.setRoles(getRoles(roleIds));
        apiUserDao.update(apiUser);
        LOGGER.info("Updated API user [id:{}, name:{}]", apiUserId, apiUser.getName());
    }

    @Override
    public void updateApiUserPassword(Long apiUserId, String password, String passwordConfirm) {
        // Passwords are checked before the user is loaded, so bad input fails without fetching or
        // locking anything.
        validatePassword(password, passwordConfirm);
        ApiUser apiUser = getLockedApiUser(apiUserId);
        apiUser.setPassword(loginPasswordEncoder.encodePassword(password, apiUser.getName()));
        apiUserDao.update(apiUser);
        LOGGER.info("Changed password of API user [id:{}, name:{}]", apiUserId, apiUser.getName());
    }

    @Override
    public void enableApiUser(Long apiUserId) {
        enableApiUsers(Collections.singletonList(apiUserId));
    }

    @Override
    public void disableApiUser(Long apiUserId) {
        disableApiUsers(Collections.singletonList(apiUserId));
    }

    @Override
    public void removeApiUser(Long apiUserId) {
        removeApiUsers(Collections.singletonList(apiUserId));
    }

    @Override
    public void enableApiUsers(List<Long> apiUserIds) {
        // An unknown or removed id stops the loop with EntityNotFoundException, and ids before it
        // have already been updated in this transaction.
        for (Long apiUserId : apiUserIds) {
            ApiUser apiUser = getLockedApiUser(apiUserId);
            changeState(apiUser, ApiUserState.ENABLED);
            apiUserDao.update(apiUser);
            LOGGER.info("Enabled API user [id:{}, name:{}]", apiUserId, apiUser.getName());
        }
    }

    @Override
    public void disableApiUsers(List<Long> apiUserIds) {
        for (Long apiUserId : apiUserIds) {
            ApiUser apiUser = getLockedApiUser(apiUserId);
            changeState(apiUser, ApiUserState.DISABLED);
            apiUserDao.update(apiUser);
            LOGGER.info("Disabled API user [id:{}, name:{}]", apiUserId, apiUser.getName());
        }
    }

    @Override
    public void removeApiUsers(List<Long> apiUserIds) {
        for (Long apiUserId : apiUserIds) {
            ApiUser apiUser = getLockedApiUser(apiUserId);
            // Recharges are deleted while the user is still live, before remove() changes its
            // state.
            rechargeService.deleteRechargesForMerchant(apiUserId);
            apiUser.remove();
            apiUserDao.update(apiUser);
            LOGGER.info("Removed API user [id:{}, name:{}]", apiUserId, apiUser.getName());
        }
    }

    @Override
    public void lockAccountIfNeeded(String name) {
        ApiUser apiUser = apiUserDao.findApiUserByName(name);
        // Unknown or removed names are ignored, so failures for a nonexistent name change nothing.
        if (apiUser == null) {
            return;
        }
        // The lock is taken before the count is read, so the read, increment and write below all
        // act on the locked user.
        apiUserDao.lock(apiUser);
        int maxInvalidLogins = configuration.getProperty(ConfigurationProperties.MAX_INVALID_API_USER_LOGINS);
        // With a limit of 3, failures raise the count 0→1→2→3→4. The fourth failure passes the
        // limit and logs the warning; after that this check fails, so the count stays at 4 until
        // it is reset.
        if (apiUser.getInvalidLoginCount() <= maxInvalidLogins) {
            apiUser.setInvalidLoginCount(apiUser.getInvalidLoginCount() + 1);
            apiUserDao.update(apiUser);
            if (apiUser.getInvalidLoginCount() > maxInvalidLogins) {
                LOGGER.warn("API user [{}] has been locked after {} failed logins", name, apiUser.getInvalidLoginCount());
            }
        }
    }

    @Override
    public void resetFailedLoginCount(String name) {
        ApiUser apiUser = apiUserDao.findApiUserByName(name);
        // The write is skipped when the count is already zero.
        if (apiUser != null && apiUser.getInvalidLoginCount() != 0) {
            apiUser.setInvalidLoginCount(0);
            apiUserDao.update(apiUser);
        }
    }

    /**
     * Only a real transition into DISABLED disables recharges. Repeating DISABLED or moving to
     * ENABLED leaves recharges as they are. The new state is set after the comparison with the old
     * one.
     */
    private void changeState(ApiUser apiUser, ApiUserState state) {
        if (apiUser.getState() != state && state == ApiUserState.DISABLED) {
            rechargeService.disableRechargesForMerchant(apiUser.getId());
        }
        apiUser.setState(state);
    }

    private ApiUser getLockedApiUser(Long apiUserId) {
        ApiUser apiUser = getActiveApiUser(apiUserId);
        apiUserDao.lock(apiUser);
        return apiUser;
    }

    private List<ApiUserRole> getRoles(List<Long> roleIds) {
        // Null or empty gives an empty list without a query. Ids matching no role are simply
        // absent, so [1, 99] with only role 1 stored yields one role.
        return roleIds == null || roleIds.isEmpty() ? Collections.emptyList() : apiUserDao.findRoles(roleIds);
    }

    private void validatePassword(String password, String passwordConfirm) {
        // The blank check comes first, so a null password fails here rather than at equals. A null
        // confirmation only fails the equality check, with DIFFERENT_PASSWORDS.
        Validate.isTrue(StringUtils.isNotBlank(password), ErrorMessageKey.INVALID_PASSWORD, "Password cannot be blank");
        Validate.isTrue(password.equals(passwordConfirm), ErrorMessageKey.DIFFERENT_PASSWORDS, "Password and its confirmation differ");
    }
}
