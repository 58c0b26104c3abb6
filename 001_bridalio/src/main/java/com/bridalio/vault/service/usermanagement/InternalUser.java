/*
 * Holds a user with a numeric id, a username used as lookup key, a display name and groups. Email
 * and cost-center getters always return null. Equality and hashing both go through the string form
 * of the id.
 */
package com.bridalio.vault.service.usermanagement;

import com.bridalio.vault.domain.usermanagement.User;
import com.bridalio.vault.domain.usermanagement.UserWithGroups;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

public class InternalUser extends UserWithGroups {

	private Long id;
	private String username;
	private String name;
	/**
	 * Defaults to an empty set, so the three-argument constructor leaves groups empty instead of
	 * null.
	 */
	private Collection<String> groups = Collections.emptySet();

	public InternalUser(Long id, String username, String name, Collection<String> groups) {
		this.id = id;
		this.username = username;
		this.name = name;
		this.groups = groups;
	}

	public InternalUser(Long id, String username, String name) {
		this.id = id;
		this.username = username;
		this.name = name;
	}

	@Override
	public String getId() {
		// A null id becomes "", so getId never returns null and hashCode and equals cannot fail on
		// it.
		return Objects.toString(id, "");
	}

	@Override
	public String getLookupKey() {
		return username;
	}

	@Override
	public String getDisplayName() {
		return name;
	}

	@Override
	public String getEmail() {
		return null;
	}

	@Override
	public String getCostCenterId() {
		return null;
	}

	@Override
	public String getCostCenterName() {
		return null;
	}

	@Override
	public Collection<String> getGroups() {
		return groups;
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (object == null || !(object instanceof User)) {
			return false;
		}
		// Compares against any User type by id string, so two users with null ids are equal, both
		// being "".
		return getId().equals(((User) object).getId());
	}
}
