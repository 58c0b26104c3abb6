/*
 * Holds mutable user state reached through ChannelScope.getUserSession(), which
 * ChannelScopeInitHandler reads to build logging context. It starts unauthenticated with no
 * session id until later code fills it through the setters.
 */
package com.bridalio.fpb.server;

import com.bridalio.vault.domain.spm.UserSessionType;

import java.util.Locale;

public class UserSession {
    private boolean authenticated = false;
    /**
     * Boxed, so it stays null until setUserSessionId is called, yet ChannelScopeInitHandler reads
     * it on every inbound message.
     */
    private Long userSessionId;
    private long customerId;
    private UserSessionType userSessionType;
    private Locale userSpecifiedLocale;

    public Long getUserSessionId() {
        return userSessionId;
    }

    /**
     * Takes a primitive long, so once set the id cannot be cleared back to null through this
     * setter.
     */
    public void setUserSessionId(long userSessionId) {
        this.userSessionId = userSessionId;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setUserSessionType(UserSessionType userSessionType) {
        this.userSessionType = userSessionType;
    }

    public UserSessionType getUserSessionType() {
        return userSessionType;
    }

    public Locale getUserSpecifiedLocale() {
        return userSpecifiedLocale;
    }

    public void setUserSpecifiedLocale(Locale userSpecifiedLocale) {
        this.userSpecifiedLocale = userSpecifiedLocale;
    }
}
