/*
 * Authenticates login attempts against the user management service, but only while the license
 * service reports activation. Spring's base provider calls retrieveUser, which checks the
 * credentials in one lookup and turns the returned user into user details whose authorities are
 * its group names. A communication failure surfaces as a service error, and every other failure as
 * an unknown user.
 */
package com.bridalio.quota.system.usermanagement;

import com.bridalio.appinfrastructure.security.SimpleUserDetails;
import com.bridalio.gettext.L10n;
import com.bridalio.quota.system.license.LicenseService;
import com.bridalio.vault.domain.usermanagement.UserWithGroups;
import com.bridalio.vault.service.usermanagement.UserManagement;
import com.bridalio.vault.service.usermanagement.UserManagementCommunicationException;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

class UserManagementAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {

    private UserManagement userManagement;
    private LicenseService licenseService;

    @Autowired
    public UserManagementAuthenticationProvider(UserManagement userManagement, LicenseService licenseService) {
        this.userManagement = userManagement;
        this.licenseService = licenseService;
    }

    /**
     * Left empty because the credentials were already sent to the user management lookup in
     * retrieveUser, and a user only gets here if that lookup returned one.
     */
    @Override
    protected void additionalAuthenticationChecks(UserDetails userDetails, UsernamePasswordAuthenticationToken authentication) throws AuthenticationException {
        // UserDetails instance is ready from retrieveUser
    }

    @Override
    protected UserDetails retrieveUser(String username, UsernamePasswordAuthenticationToken authentication) throws AuthenticationException {
        // Checked before any lookup, so an unactivated license blocks every login without
        // contacting user management.
        if (!licenseService.isActivated()) {
            throw new AuthenticationServiceException(L10n.tr("Your license does not allow this feature. Please contact your account manager."));
        }
        UserWithGroups user;
        try {
            // String.valueOf turns a null principal or credential into the text "null" instead of
            // failing.
            user = userManagement.getUserByLoginAndPassword(
                String.valueOf(authentication.getPrincipal()),
                String.valueOf(authentication.getCredentials())
            );
            if (user == null) {
                // A null result means no match; the generic handler below also catches this
                // exception and rethrows it wrapped, with the same message.
                throw new UsernameNotFoundException("Bad username or password");
            }
        } catch (UserManagementCommunicationException e) {
            // Kept apart from the generic case so that an outage is reported as an internal
            // service error, not as bad credentials.
            throw new AuthenticationServiceException(L10n.tr("Authentication is currently unavailable."), e);
        } catch (Exception e) {
            throw new UsernameNotFoundException("Bad username or password", e);
        }
        return new SimpleUserDetails(
            user.getId(),
            user.getDisplayName(),
            user.getLookupKey(),
            String.valueOf(authentication.getCredentials()),
            true,
            user.getGroups().stream()
                .map(SimpleGrantedAuthority::new)
                .collect(Collectors.toList())
        );
    }

}
