/*
 * Authenticates a user request by picking one of six UserAuthenticationService calls from the
 * request's method and returning that call's long result unchanged. Failures from the service pass
 * through, but each is handled on the way out. An authentication failure gets the request's
 * session id attached. A request for more authentication methods sets the subflow flag in the
 * shared handler context, which isSubflowRunning later reads back. A card-registration demand is
 * logged at debug level. The service is field-injected by Spring or set through the setter, and it
 * must be present before authenticate runs.
 */
package com.bridalio.spm.services;

import com.bridalio.fpb.server.UserSession;
import com.bridalio.fpb.server.controller.MessageRejectedException;
import com.bridalio.fpb.server.handlers.UserAuthenticationMoreMethodRequiredException;
import com.bridalio.fpb.server.handlers.context.UserAuthenticationHandlerContext;
import com.bridalio.fpb.user_authentication.UserAuthenticationRequest;
import com.bridalio.spm.AuthenticationFailedException;
import com.bridalio.spm.services.messagewrapers.RequestWrapper;
import com.bridalio.spm.services.messagewrapers.ResponseWrapper;
import com.bridalio.vault.service.usermanagement.CardRegistrationRequiredException;
import com.bridalio.vault.web.util.Metadata;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class DefaultUserAuthenticationProvider implements UserAuthenticationProvider {

    private static final Logger logger = LoggerFactory.getLogger(DefaultUserAuthenticationProvider.class);
    /**
     * Must be non-null before authenticate is called, because every switch case dereferences it.
     */
    @Autowired
    private UserAuthenticationService userAuthenticationService;

    public DefaultUserAuthenticationProvider() {
        super();
    }

    @Override
    public long authenticate(UserAuthenticationRequest request,
            UserAuthenticationHandlerContext userAuthenticationHandlerContext, Metadata metadata)
            throws AuthenticationFailedException, UserAuthenticationMoreMethodRequiredException,
            CardRegistrationRequiredException, AccountNotFoundException {
        try {
            // Each case passes only the request fields its method needs, plus the metadata.
            switch (request.getMethod()) {
                case PIN:
                    return userAuthenticationService.authenticateByPin(request.getPin(), metadata);
                case CARD_UIN:
                    return userAuthenticationService.authenticateByCard(request.getCardType(), request.getCardUin(),
                            metadata);
                case CARD_AND_PIN:
                    return userAuthenticationService.authenticateByCardAndPin(request.getCardType(),
                            request.getCardUin(), request.getPin(), metadata);
                case FINGER:
                    return userAuthenticationService.authenticateByFingerprint(request.getFingerprint(), metadata);
                case LOGIN:
                    return userAuthenticationService.authenticateByLogin(request.getUsername(), request.getPassword(),
                            metadata);
                case TICKET:
                    return userAuthenticationService.authenticateByTicket(request.getTicket(),
                            metadata);
            }
        } catch (AuthenticationFailedException e) {
            // The request's session id is attached so whoever catches the failure can tie it to
            // the user session, then the same exception object is rethrown.
            e.setUserSessionId(request.getSessionId());
            throw e; // re-throw
        } catch (UserAuthenticationMoreMethodRequiredException ex) {
            // The flag stays set in the handler context that the caller owns, and nothing in this
            // class resets it.
            userAuthenticationHandlerContext.setSubflowRunning(true);
            throw ex; // re-throw
        } catch (CardRegistrationRequiredException crrex) {
            logger.debug("User management require to register card");
            throw crrex;
        }

        // Reached only when the method matches none of the six cases; a null method fails earlier,
        // in the switch, with a NullPointerException.
        throw new AuthenticationFailedException(String.format("User authentication failed (method='%s')",
                request.getMethod()), request.getSessionId());
    }

    @Override
    public boolean isSubflowRunning(UserAuthenticationHandlerContext userAuthenticationHandlerContext) {
        // Reports the flag that authenticate sets when the service asks for another authentication
        // method.
        return userAuthenticationHandlerContext.isSubflowRunning();
    }

    @Override
    public ResponseWrapper processMessage(RequestWrapper request, UserSession userSession,
            UserAuthenticationHandlerContext userAuthenticationHandlerContext)
            throws AuthenticationFailedException, MessageRejectedException {

        throw new IllegalAccessError("Unimplemented");
    }

    /**
     * Replaces whatever instance Spring injected into the field.
     */
    public void setUserAuthenticationService(UserAuthenticationService userAuthenticationService) {
        this.userAuthenticationService = userAuthenticationService;
    }

}
