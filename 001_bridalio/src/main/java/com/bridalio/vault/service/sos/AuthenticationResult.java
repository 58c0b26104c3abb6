/*
 * Holder for an authentication outcome: a username, an AuthenticationStatus and group ids, exposed
 * through getters only.
 */
package com.bridalio.vault.service.sos;

import java.util.Collections;
import java.util.Set;

public class AuthenticationResult {
    private String username;
    private AuthenticationStatus authenticationStatus;
    /**
     * Defaults to the immutable empty set rather than null.
     */
    private Set<Long> groupIds = Collections.emptySet();

    public String getUsername() {
        return username;
    }

    public AuthenticationStatus getAuthenticationStatus() {
        return authenticationStatus;
    }

    public Set<Long> getGroupIds() {
        return groupIds;
    }
}
