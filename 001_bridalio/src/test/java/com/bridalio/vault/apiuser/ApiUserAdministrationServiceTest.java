/*
 * Runs the API user administration service against the full program context, each test inside a
 * transaction that Spring rolls back afterwards. setUp saves an enabled API user, holding every
 * role and a hashed password, directly through the DAO, and records the configured limit of
 * invalid logins, which restoreConfiguration writes back after every test. The tests cover refused
 * creation, editing and removal, and locking after failed logins.
 */
package com.bridalio.vault.apiuser;

import static com.bridalio.vault.util.configuration.ConfigurationProperties.MAX_INVALID_API_USER_LOGINS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.security.MerchantAuthenticationProvider;

import java.util.Collections;
import java.util.UUID;

import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.encoding.ShaPasswordEncoder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/root-context.xml")
@Transactional
public class ApiUserAdministrationServiceTest {

    @Autowired
    private ApiUserAdministrationService apiUserService;
    @Autowired
    private ApiUserDao apiUserDao;
    @Autowired
    private ConfigurationService configuration;
    @Autowired
    private SessionFactory sessionFactory;
    @Autowired
    private ShaPasswordEncoder loginPasswordEncoder;

    private Integer originalMaxInvalidLogins;
    private ApiUser apiUser;

    @Before
    public void setUp() {
        // Kept so the lock test can lower the limit without affecting later tests.
        originalMaxInvalidLogins = configuration.getProperty(MAX_INVALID_API_USER_LOGINS);
        String name = "api-" + UUID.randomUUID();
        // Stored through the DAO instead of createApiUser, which this context refuses, as the
        // first test shows; the password is hashed with the name as salt.
        apiUser = ApiUser.of(name, loginPasswordEncoder.encodePassword("secret", name), ApiUserState.ENABLED, apiUserService.getAllApiUserRoles());
        apiUserDao.save(apiUser);
        // Flushing makes the row visible to queries the service and authentication provider issue
        // within the same transaction.
        apiUserDao.flush();
    }

    @After
    public void restoreConfiguration() {
        configuration.updateProperty(MAX_INVALID_API_USER_LOGINS, originalMaxInvalidLogins);
    }

    @Test
    public void creatingAnApiUserIsRefusedWithoutLicence() {
        try {
            apiUserService.createApiUser("api-new", "pw", "pw", ApiUserState.ENABLED, Collections.emptyList());
            fail("creation must be refused");
        } catch (IllegalInputException e) {
            // Creation is refused for lack of a licence, and the key must say so.
            assertEquals(ErrorMessageKey.INSUFFICIENT_LICENSE, e.getKey());
        }
    }

    @Test
    public void editingAndRemovingAnApiUser() {
        Long roleId = apiUserService.getAllApiUserRoles().get(0).getId();
        apiUserService.updateApiUser(apiUser.getId(), ApiUserState.DISABLED, Collections.singletonList(roleId));
        // These assertions read the instance created in setUp, which works because the service
        // changes that same managed object within the shared test transaction.
        assertEquals(ApiUserState.DISABLED, apiUserService.getActiveApiUser(apiUser.getId()).getState());
        assertEquals(roleId, apiUser.getRoles().get(0).getId());
        assertEquals(1, apiUser.getRoles().size());

        apiUserService.removeApiUsers(Collections.singletonList(apiUser.getId()));
        // After removal the user must be missing from the list and getActiveApiUser must throw
        // EntityNotFoundException.
        assertFalse(apiUserService.getApiUsers().contains(apiUser));
        try {
            apiUserService.getActiveApiUser(apiUser.getId());
            fail("a removed API user must not be found");
        } catch (EntityNotFoundException expected) {
        }
    }

    @Test
    public void apiUserIsLockedAfterTheConfiguredFailedLoginsUntilTheCountIsReset() {
        // With a limit of 2, two failures still allow a correct login; the third failure locks the
        // account.
        configuration.updateProperty(MAX_INVALID_API_USER_LOGINS, 2);
        // Built by hand and wired with the test's session factory, encoder and configuration, so
        // it sees the lowered limit and the unflushed test data.
        MerchantAuthenticationProvider provider = new MerchantAuthenticationProvider();
        provider.setSessionFactory(sessionFactory);
        provider.setLoginPasswordEncoder(loginPasswordEncoder);
        provider.setConfiguration(configuration);

        login(provider, "wrong");
        login(provider, "wrong");
        assertEquals(2, apiUser.getInvalidLoginCount());
        // Two failures equal the limit without exceeding it, so the correct password still
        // succeeds and the count stays at 2.
        assertEquals(apiUser.getName(), login(provider, "secret").getName());

        login(provider, "wrong");
        try {
            // The lock shows as LockedException, which the helper does not catch, so it reaches
            // this try block.
            login(provider, "secret");
            fail("a locked API user must not log in");
        } catch (LockedException expected) {
        }
        apiUserService.lockAccountIfNeeded(apiUser.getName());
        // The count stays at 3 even after this further call on a locked account.
        assertEquals(3, apiUser.getInvalidLoginCount());

        // Resetting the count lifts the lock, so the correct password works again.
        apiUserService.resetFailedLoginCount(apiUser.getName());
        assertEquals(apiUser.getName(), login(provider, "secret").getName());
    }

    /**
     * Stands in for the login failure handling: every BadCredentialsException is followed by
     * lockAccountIfNeeded, which raises the failure count, and the helper then returns null; other
     * authentication exceptions pass through to the test.
     */
    private org.springframework.security.core.Authentication login(MerchantAuthenticationProvider provider, String password) {
        try {
            return provider.authenticate(new UsernamePasswordAuthenticationToken(apiUser.getName(), password));
        } catch (BadCredentialsException e) {
            apiUserService.lockAccountIfNeeded(apiUser.getName());
            return null;
        }
    }
}
