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

public interface UserAuthenticationProvider {

    /**
     * Authenticates a user request
     *
     * @param request identifies the authentication method
     * @param ctx
     * @param metadata
     *
     * @return VAULT customer ID
     *
     * @throws AuthenticationFailedException whenever the authentication fails
     * @throws AccountNotFoundException if an authentication is successful, but a payment system account does not exist
     */
    long authenticate(UserAuthenticationRequest request,
            UserAuthenticationHandlerContext ctx, Metadata metadata)
            throws AuthenticationFailedException,
            UserAuthenticationMoreMethodRequiredException,
            CardRegistrationRequiredException,
            AccountNotFoundException;

    ResponseWrapper processMessage(RequestWrapper request,
            UserSession userSession, UserAuthenticationHandlerContext ctx)
            throws AuthenticationFailedException, MessageRejectedException;

    boolean isSubflowRunning(UserAuthenticationHandlerContext handlerContext);
}
