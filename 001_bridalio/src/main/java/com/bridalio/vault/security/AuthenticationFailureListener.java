/*
 * Logs failed Spring Security authentications and counts plain bad-password failures toward
 * locking an account. For requests that carry WebAuthenticationDetails, it logs the remote IP, the
 * principal and the exception message. When the failure is a BadCredentialsException, it passes
 * the attempted name to the API user administration service, which decides whether to lock.
 * Locked, disabled and other failure types are only logged.
 */
package com.bridalio.vault.security;

import com.bridalio.vault.apiuser.ApiUserAdministrationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.event.AbstractAuthenticationFailureEvent;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.transaction.annotation.Transactional;

public class AuthenticationFailureListener implements ApplicationListener<AbstractAuthenticationFailureEvent> {
	private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationFailureListener.class);

	@Autowired
	private ApiUserAdministrationService apiUserAdministrationService;
	
	@Override
	@Transactional
	public void onApplicationEvent(AbstractAuthenticationFailureEvent event) {
		Object authenticationDetails = event.getAuthentication().getDetails();
		if (authenticationDetails instanceof WebAuthenticationDetails) {
			LOGGER.info("Authentication attempt from IP address {} failed. Username [{}], reason [{}]",
					((WebAuthenticationDetails)authenticationDetails).getRemoteAddress(),
					event.getAuthentication().getPrincipal(),
					event.getException().getMessage());
		}

		// getName() on the failed authentication is the attempted username, the same key the
		// success listener uses to reset the count.
		if (isItBadCredentialsAndNonLockedLogin(event.getException())) {
			apiUserAdministrationService.lockAccountIfNeeded(event.getAuthentication().getName());
		}
	}
	
	private boolean isItBadCredentialsAndNonLockedLogin(AuthenticationException authenticationFailureException) {
		// Returns true only for a non-null BadCredentialsException, so a null exception, a
		// LockedException or a DisabledException all give false.
		return authenticationFailureException != null && (
				!(authenticationFailureException instanceof LockedException) && 
				!(authenticationFailureException instanceof DisabledException) &&
				authenticationFailureException instanceof BadCredentialsException);
	}
	

}
