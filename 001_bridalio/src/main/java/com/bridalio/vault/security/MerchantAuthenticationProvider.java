/*
 * Authenticates API users for Spring Security with a single Hibernate query. It looks for a
 * non-deleted ApiUser whose name and SHA-encoded password both match what was submitted, then maps
 * that user to SimpleUserDetails. The base AbstractUserDetailsAuthenticationProvider drives the
 * flow: authenticate calls retrieveUser and then runs its own checks on the returned details.
 * Because the password is matched inside the query, additionalAuthenticationChecks does nothing.
 * The session factory, encoder and configuration service are injected through setters and must all
 * be set before the first login.
 */
package com.bridalio.vault.security;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.appinfrastructure.security.SimpleUserDetails;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.apiuser.ApiUserState;
import com.bridalio.vault.util.configuration.ConfigurationProperties;

import java.sql.SQLException;
import java.util.stream.Collectors;

import org.hibernate.SessionFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.authentication.encoding.ShaPasswordEncoder;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.transaction.annotation.Transactional;

public class MerchantAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {
	private SessionFactory sessionFactory;
	private ShaPasswordEncoder loginPasswordEncoder;
	private ConfigurationService configuration;

	/**
	 * Overridden only to add a read-only transaction, so getCurrentSession has a session bound
	 * while retrieveUser runs.
	 */
	@Override
	@Transactional(readOnly = true)
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		return super.authenticate(authentication);
	}

	@Override
	protected UserDetails retrieveUser(String username, UsernamePasswordAuthenticationToken authentication) throws AuthenticationException {
		// Any failure, including a null query result that breaks on merchant.getId(), becomes
		// UsernameNotFoundException. The base class by default rethrows that as
		// BadCredentialsException, which is the type the failure listener counts.
		try {
			return getUserByLoginAndPassword(String.valueOf(authentication.getPrincipal()), String.valueOf(authentication.getCredentials()));
		} catch (Exception e) {
			throw new UsernameNotFoundException("Bad username or password", e);
		}
	}

	@Override
	protected void additionalAuthenticationChecks(UserDetails userDetails, UsernamePasswordAuthenticationToken authentication) throws AuthenticationException {
	}
	
	private SimpleUserDetails getUserByLoginAndPassword(String login, String password) throws SQLException {
		// deleted = -1 selects live rows. The password is encoded with the login as salt, so a
		// stored hash matches only if it was made from the same name with the same encoder.
		// uniqueResult fails if more than one row matches.
		ApiUser merchant = (ApiUser) sessionFactory.getCurrentSession().createQuery("from ApiUser where name = :login and password = :password and deleted = -1")
				.setString("login", login)
				.setString("password", loginPasswordEncoder.encodePassword(password, login))
				.uniqueResult();

		// enabled requires state ENABLED. The final flag is true only when invalidLoginCount is
		// strictly above the configured maximum: with a limit of 5, a count of 6 gives true and a
		// count of 5 gives false.
		SimpleUserDetails details = new SimpleUserDetails(
				String.valueOf(merchant.getId()),
				merchant.getName(),
				merchant.getName(), // merchants do not have display name currently
				String.valueOf(merchant.getPassword()),
				merchant.getState().equals(ApiUserState.ENABLED),
				merchant.getRoles().stream()
						.map(role -> new SimpleGrantedAuthority(role.getRole().name()))
						.collect(Collectors.toList()),
				merchant.getInvalidLoginCount() > configuration.getProperty(ConfigurationProperties.MAX_INVALID_API_USER_LOGINS));
		
		return details;
	}
	
	/**
	 * getUserByLoginAndPassword needs all three setter-injected dependencies.
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}


	public void setLoginPasswordEncoder(ShaPasswordEncoder loginPasswordEncoder) {
		this.loginPasswordEncoder = loginPasswordEncoder;
	}


	public void setConfiguration(ConfigurationService configuration) {
		this.configuration = configuration;
	}

}
