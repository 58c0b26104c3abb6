/*
 * Authenticates users against the user management service, which receives the submitted principal
 * and credentials and checks the password itself. A returned UserWithGroups becomes
 * SimpleUserDetails, with each group name as an authority. A communication failure becomes
 * AuthenticationServiceException; a null user or any other error becomes
 * UsernameNotFoundException.
 */
package com.bridalio.vault.security;

import com.bridalio.appinfrastructure.security.SimpleUserDetails;
import com.bridalio.vault.domain.usermanagement.UserWithGroups;
import com.bridalio.vault.service.usermanagement.UserManagement;
import com.bridalio.vault.service.usermanagement.UserManagementCommunicationException;

import java.util.stream.Collectors;

import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * login via the User Management service
 */
public class UserManagementAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {
	/**
	 * Set through setUserManagement, and needed before any authentication.
	 */
	private UserManagement userManagement;
	
	@Override
	protected UserDetails retrieveUser(String username, UsernamePasswordAuthenticationToken authentication) throws AuthenticationException {
		
		UserWithGroups user;
		try {
			user = userManagement.getUserByLoginAndPassword(
				String.valueOf(authentication.getPrincipal()),
				String.valueOf(authentication.getCredentials()));
			
			// This check sits inside the try, so its exception is caught by the generic catch
			// below and rethrown with the same message and the original as cause.
			if (user == null) {
				throw new UsernameNotFoundException("Bad username or password");
			}
		} catch (UserManagementCommunicationException e) {
			// This catch comes before the generic one so that an outage is reported as a service
			// error rather than as bad credentials.
			throw new AuthenticationServiceException("Authentication service not available", e);
		} catch (Exception e) {
			throw new UsernameNotFoundException("Bad username or password", e);
		}
	
		// The lookup key fills the username field and the submitted credentials are kept as the
		// password. The account is always marked enabled.
		return new SimpleUserDetails(
				user.getId(),
				user.getDisplayName(),
				user.getLookupKey(),
				String.valueOf(authentication.getCredentials()),
				true,
				user.getGroups().stream()
						.map(SimpleGrantedAuthority::new)
						.collect(Collectors.toList()));
	}

	/**
	 * Left empty because a non-null user from the service already means the password matched.
	 */
	@Override
	protected void additionalAuthenticationChecks(UserDetails userDetails, UsernamePasswordAuthenticationToken authentication) throws AuthenticationException {
	}

	public void setUserManagement(UserManagement userManagement) {
		this.userManagement = userManagement;
	}
}
