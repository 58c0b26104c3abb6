/*
 * A user that also exposes the groups it belongs to, as strings.
 */
package com.bridalio.vault.domain.usermanagement;

import java.util.Collection;

public abstract class UserWithGroups extends User {

    public abstract Collection<String> getGroups();
}
