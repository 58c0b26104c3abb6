package com.bridalio.vault.apiuser;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEvent;
import com.bridalio.vault.domain.audit.CustomerMoneyAccountEventType;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Administration of API users: the systems that log in to the REST APIs by name and password.
 */
public interface ApiUserAdministrationService {

    List<ApiUser> getApiUsers();

    FilterResult<ApiUser> filterActiveApiUsers(BaseFilter filter);

    FilterResult<ApiUser> suggestApiUserAccounts(String query, BaseFilter filter);

    List<ApiUserRole> getAllApiUserRoles();

    /**
     * @throws com.bridalio.vault.exception.EntityNotFoundException if there is no API user with the id or it has been removed
     */
    ApiUser getActiveApiUser(Long apiUserId);

    FilterResult<CustomerMoneyAccountEvent> getMerchantHistory(Long customerId, Long apiUserId, DateTime from, DateTime to,
                                                              List<CustomerMoneyAccountEventType> types, BaseFilter filter);

    ApiUser createApiUser(String name, String password, String passwordConfirm, ApiUserState state, List<Long> roleIds);

    void updateApiUser(Long apiUserId, ApiUserState state, List<Long> roleIds);

    void updateApiUserPassword(Long apiUserId, String password, String passwordConfirm);

    void enableApiUser(Long apiUserId);

    void disableApiUser(Long apiUserId);

    void removeApiUser(Long apiUserId);

    void enableApiUsers(List<Long> apiUserIds);

    void disableApiUsers(List<Long> apiUserIds);

    void removeApiUsers(List<Long> apiUserIds);

    /**
     * Counts a failed login of the API user with the name; once the count exceeds {@code apiUser.maxInvalidLogins}
     * the account is locked and further failures are not counted.
     */
    void lockAccountIfNeeded(String name);

    void resetFailedLoginCount(String name);
}
