/*
 * Loads a Spring Security user from JDBC tables in two steps. The first query reads the users row
 * for the username, the second reads that user's roles from users_roles, and the results are
 * combined into SimpleUserDetails. An unknown username or a user with no roles raises
 * UsernameNotFoundException, with a different message in each case. Because the class is
 * transactional, both queries share one transaction when it is proxied.
 */
package com.bridalio.vault.security;

import com.bridalio.appinfrastructure.security.SimpleUserDetails;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class DatabaseUserDetailsService implements UserDetailsService {
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	@Override
	public UserDetails loadUserByUsername(final String username) throws UsernameNotFoundException {
		// get details
		return jdbcTemplate.query("select id, name, username, password, enabled from users where username = ?",
				new Object[]{username},
				new ResultSetExtractor<SimpleUserDetails>() {
					@Override
					public SimpleUserDetails extractData(ResultSet rs) throws SQLException, DataAccessException {
						// Only the first row is read; any further rows matching the username are
						// ignored.
						if (!rs.next()) {
							throw new UsernameNotFoundException("Bad username or password");
						}
						
						long id = rs.getLong("id");
						String name = rs.getString("name");
						String username = rs.getString("username");
						String password = rs.getString("password");
						boolean enabled = rs.getBoolean("enabled");
						
						// get authorities
						List<String> roles = jdbcTemplate.query("select role from users_roles where username = ?", new Object[]{username}, new SingleColumnRowMapper<>(String.class));
						
						// The role query uses the username read from the row, which shadows the
						// parameter. A user with zero roles is refused rather than built with no
						// authorities.
						if (roles.isEmpty()) {
							throw new UsernameNotFoundException("User not authorized");
						}
						
						// The numeric id becomes a string, e.g. 42 becomes "42". Each role string
						// becomes a SimpleGrantedAuthority exactly as stored, with no prefix
						// added.
						return new SimpleUserDetails(Long.toString(id), name, username, password, enabled, roles.stream().map(SimpleGrantedAuthority::new).collect(Collectors.toList()));
					}
				});
	}
}
