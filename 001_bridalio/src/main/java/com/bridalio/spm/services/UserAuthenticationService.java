/*
 * Declares one authenticate method per credential kind. Each takes the credentials plus request
 * Metadata and returns a customer id as a long. Failures are split by exception type:
 * AuthenticationFailedException, UserAuthenticationMoreMethodRequiredException,
 * CardRegistrationRequiredException, and AccountNotFoundException for a customer without a
 * payment-system account.
 */
package com.bridalio.spm.services;

import com.bridalio.fpb.server.handlers.UserAuthenticationMoreMethodRequiredException;
import com.bridalio.spm.AuthenticationFailedException;
import com.bridalio.vault.service.usermanagement.CardRegistrationRequiredException;
import com.bridalio.vault.web.util.Metadata;

public interface UserAuthenticationService {

    public long authenticateByPin(String pin, Metadata metadata) throws AuthenticationFailedException,
            UserAuthenticationMoreMethodRequiredException, AccountNotFoundException;

    /**
     * In DefaultUserAuthenticationService, this is the only method that can throw
     * CardRegistrationRequiredException, which it does when the card lookup reports that
     * registration is required.
     */
    public long authenticateByCard(String cardType, String cardUin, Metadata metadata)
            throws AuthenticationFailedException,
            UserAuthenticationMoreMethodRequiredException,
            CardRegistrationRequiredException,
            AccountNotFoundException;

    /**
     * Declares CardRegistrationRequiredException as well, so callers must handle it even though
     * DefaultUserAuthenticationService never throws it from this method.
     */
    public long authenticateByCardAndPin(String cardType, String cardUin, String pin, Metadata metadata)
            throws AuthenticationFailedException, UserAuthenticationMoreMethodRequiredException,
            CardRegistrationRequiredException, AccountNotFoundException;

    /**
     * DefaultUserAuthenticationService fails every call to this method and to authenticateByTicket
     * with AuthenticationFailedException.
     */
    public long authenticateByFingerprint(String fingerprint, Metadata metadata) throws AuthenticationFailedException,
            UserAuthenticationMoreMethodRequiredException, AccountNotFoundException;

    public long authenticateByLogin(String username, String password, Metadata metadata)
            throws AuthenticationFailedException,
            UserAuthenticationMoreMethodRequiredException, AccountNotFoundException;

    public long authenticateByTicket(String ticket, Metadata metadata)
            throws AuthenticationFailedException,
            UserAuthenticationMoreMethodRequiredException,
            AccountNotFoundException;
}
