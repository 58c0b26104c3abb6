/*
 * Handles successful Spring Security logins made through web requests. It logs the user name and
 * remote IP, then resets that user's failed login count through the API user administration
 * service. Successes without WebAuthenticationDetails are neither logged nor reset.
 */
package com.bridalio.vault.security;

import com.bridalio.vault.apiuser.ApiUserAdministrationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

public class AuthenticationSuccessListener implements ApplicationListener<AuthenticationSuccessEvent> {
	private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationSuccessListener.class);

	@Autowired
	private ApiUserAdministrationService apiUserAdministrationService;
	
	@Override
	public void onApplicationEvent(AuthenticationSuccessEvent event) {
		Object authenticationDetails = event.getAuthentication().getDetails();
		if (authenticationDetails instanceof WebAuthenticationDetails) {
			WebAuthenticationDetails webAuthenticationDetails = (WebAuthenticationDetails)authenticationDetails;
			LOGGER.info("User [{}] authenticated successfully from IP address {}", 
					event.getAuthentication().getName(),
					webAuthenticationDetails == null ? "unknown" : webAuthenticationDetails.getRemoteAddress());
			// The reset is keyed on getName(), the same value the failure listener passes when
			// counting toward a lock.
			apiUserAdministrationService.resetFailedLoginCount(event.getAuthentication().getName());
		}
	}

}
