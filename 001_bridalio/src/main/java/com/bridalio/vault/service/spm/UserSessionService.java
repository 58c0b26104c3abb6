/*
 * Declares the user-session lifecycle for an SPM: starting a typed session, assigning a customer
 * to it, finishing it or closing every session of a device, and reading user and locale-specific
 * credit information for a session.
 */
package com.bridalio.vault.service.spm;

import com.bridalio.vault.domain.spm.CreditInfo;
import com.bridalio.vault.domain.spm.UserInfo;
import com.bridalio.vault.domain.spm.UserSessionType;
import com.bridalio.vault.web.util.Metadata;

import java.util.Locale;

public interface UserSessionService {

    /**
     * The returned long is the session id that the other methods take as userSessionId or
     * sessionId.
     */
    long startUserSession(long spmId, UserSessionType userSessionType);

    void closeUserSessionsForDevice(long deviceId);

    void assignUserToSession(long userSessionId, long customerId);

    void finishUserSession(long userSessionId);

    UserInfo getUserInfo(long sessionId);

    CreditInfo getCreditInfo(long sessionId, Locale locale, Metadata metadata);
}
