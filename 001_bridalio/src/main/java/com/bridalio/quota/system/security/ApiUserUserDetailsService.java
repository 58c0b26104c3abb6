/*
 * Spring Security UserDetailsService that loads API users from the database through JDBC.
 * loadUserByUsername reads the user's id and stored password by name, then getRoles reads that
 * user's role names through the role join table. The two are combined into a Spring Security User
 * that holds the password as stored.
 */
package com.bridalio.quota.system.security;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * Simple database based authentication for API user.
 */
class ApiUserUserDetailsService extends JdbcDaoSupport implements UserDetailsService {

	@Override
	public UserDetails loadUserByUsername(String username)
			throws UsernameNotFoundException {
		try {
			// queryForMap expects exactly one row; when none match it throws
			// EmptyResultDataAccessException, which the catch below turns into
			// UsernameNotFoundException.
			Map<String, Object> result = getJdbcTemplate().queryForMap(
					"select ID, PASSWORD from API_USER where NAME = ?",
					username
			);
			String password = (String) result.get("PASSWORD");
			Collection<GrantedAuthority> roles = getRoles((Long) result.get("ID"));
			return new User(username, password, roles);
		}
		catch (EmptyResultDataAccessException e) { // Rethrow exception with uniform error identifier.
			// The message is the same whatever the cause, so callers can't tell an unknown user
			// from a bad password.
			throw new UsernameNotFoundException("Bad username or password");
		}
	}

	private Collection<GrantedAuthority> getRoles(Long id) {
		// The user filter sits in the join condition, so only rows linking this user id to a role
		// are returned.
		List<String> result = getJdbcTemplate().queryForList(
				"select r.ROLE from API_USER_ROLE r join API_USER_ROLES ur "
						+ "on ur.API_USER_ROLE_ID = r.ID and ur.API_USER_ID = ?",
				String.class, id
		);
		// Collecting into a set collapses duplicate role names into one authority each; a user
		// with no roles gets an empty collection.
		return result.stream().map(role -> new SimpleGrantedAuthority(role)).collect(Collectors.toSet());
	}

}
