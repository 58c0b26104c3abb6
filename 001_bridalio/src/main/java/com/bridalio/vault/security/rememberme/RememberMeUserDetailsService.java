/*
 * Rebuilds a user from a remember-me username by asking the user management service for that user
 * and its roles, with no password check. Groups become authorities and the account is always
 * enabled, as in the login provider. The password is null because no credentials exist on this
 * path. A service outage becomes AuthenticationServiceException; a missing user or any other error
 * becomes UsernameNotFoundException.
 */
package com.bridalio.vault.security.rememberme;

import com.bridalio.appinfrastructure.security.SimpleUserDetails;
import com.bridalio.vault.domain.usermanagement.UserWithGroups;
import com.bridalio.vault.service.usermanagement.UserManagement;
import com.bridalio.vault.service.usermanagement.UserManagementCommunicationException;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class RememberMeUserDetailsService implements UserDetailsService {
	@Autowired
	private UserManagement userManagement;

	@Override
	public UserDetails loadUserByUsername(String rememberedUsername) throws UsernameNotFoundException {

		UserWithGroups user;
		try {
			user = userManagement.getUserAndRolesByUsername(rememberedUsername);
			
			if (user == null) {
				throw new UsernameNotFoundException("Bad username or password");
			}
		} catch (UserManagementCommunicationException e) {
			// Caught before the generic catch so an unreachable service is not mistaken for an
			// unknown user.
			throw new AuthenticationServiceException("Authentication service not available", e);
		} catch (Exception e) {
			throw new UsernameNotFoundException("Bad username or password", e);
		}
	
		// The null password means these details cannot be used for a password comparison, only to
		// restore identity and authorities.
		return new SimpleUserDetails(
				user.getId(),
				user.getDisplayName(),
				user.getLookupKey(),
				null,
				true,
				user.getGroups().stream()
						.map(SimpleGrantedAuthority::new)
						.collect(Collectors.toList()));
	}
}
