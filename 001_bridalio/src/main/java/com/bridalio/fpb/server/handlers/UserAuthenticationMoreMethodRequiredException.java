/*
 * Checked exception that carries the UserAuthenticationMoreMethod a user authentication step still
 * requires, so a catcher can read which further method to ask for through its getter.
 */
package com.bridalio.fpb.server.handlers;

import com.bridalio.fpb.user_authentication.UserAuthenticationMoreMethod;

public class UserAuthenticationMoreMethodRequiredException extends Exception {
    private UserAuthenticationMoreMethod userAuthenticationMoreMethod;

    public UserAuthenticationMoreMethodRequiredException(UserAuthenticationMoreMethod userAuthenticationMoreMethod) {
        this.userAuthenticationMoreMethod = userAuthenticationMoreMethod;
    }

    public UserAuthenticationMoreMethod getUserAuthenticationMoreMethod() {
        return userAuthenticationMoreMethod;
    }
}
