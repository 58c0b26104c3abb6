/*
 * Handles user authentication and card activation requests from an authenticated device on its
 * main connection. When the device authenticates, deviceAuthenticated puts a fresh
 * UserAuthenticationHandlerContext into the channel scope and enables the user authentication
 * protocol. processUserAuthenticationRequest later reads that context and the scope's UserSession,
 * passes both to the authentication provider, and on success records the customer in the session
 * and in the stored user session. Most outcomes are mapped to result codes in the response rather
 * than thrown. Card activation uses the methods listed in an earlier AUTHENTICATION_ACTIVATE_CARD
 * response.
 */
package com.bridalio.spm.controllers;

import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.FramedProtocolBuffersSpringServer;
import com.bridalio.fpb.server.UserSession;
import com.bridalio.fpb.server.controller.DeviceAuthenticated;
import com.bridalio.fpb.server.controller.RequestMapping;
import com.bridalio.fpb.server.controller.access.AccessibleByAuthenticatedDevice;
import com.bridalio.fpb.server.handlers.UserAuthenticationMoreMethodRequiredException;
import com.bridalio.fpb.server.handlers.context.UserAuthenticationHandlerContext;
import com.bridalio.fpb.user_authentication.CardActivationMethod;
import com.bridalio.fpb.user_authentication.CardActivationRequest;
import com.bridalio.fpb.user_authentication.CardActivationResponse;
import com.bridalio.fpb.user_authentication.CardActivationResult;
import com.bridalio.fpb.user_authentication.UserAuthenticationRequest;
import com.bridalio.fpb.user_authentication.UserAuthenticationResponse;
import com.bridalio.fpb.user_authentication.UserAuthenticationResult;
import com.bridalio.gettext.L10n;
import com.bridalio.spm.AuthenticationFailedException;
import com.bridalio.spm.services.AccountNotFoundException;
import com.bridalio.spm.services.DeviceConnectionType;
import com.bridalio.spm.services.DeviceController;
import com.bridalio.spm.services.UserAuthenticationProvider;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.spm.Spm;
import com.bridalio.vault.domain.spm.SpmAuthorizationState;
import com.bridalio.vault.domain.usermanagement.CardRegistrationMethod;
import com.bridalio.vault.service.CustomerService;
import com.bridalio.vault.service.spm.SpmAdministrationService;
import com.bridalio.vault.service.spm.UserSessionService;
import com.bridalio.vault.service.usermanagement.CardRegistrationFailedException;
import com.bridalio.vault.service.usermanagement.CardRegistrationRequiredException;
import com.bridalio.vault.service.usermanagement.UserManagement;
import com.bridalio.vault.web.util.Metadata;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@DeviceController(type = DeviceConnectionType.MAIN)
public class UserAuthenticationProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(UserAuthenticationProtocolController.class);

	/**
	 * Resolves a request to a customer id, or signals failure, more steps or card registration
	 * through the exceptions caught below.
	 */
	@Autowired
	private UserAuthenticationProvider userAuthenticationProvider;

	@Autowired
	private FramedProtocolBuffersSpringServer framedProtocolBuffersSpringServer;

	@Autowired
	private UserSessionService userSessionService;

	@Autowired
	private CustomerService customerService;

	@Autowired
	private UserManagement userManagement;
	
	@Autowired
	private SpmAdministrationService spmAdministrationService;
	
	@AccessibleByAuthenticatedDevice
	@RequestMapping(UserAuthenticationRequest.class)
	public UserAuthenticationResponse processUserAuthenticationRequest(UserAuthenticationRequest userAuthenticationRequest, ChannelScope channelScope) {
		// This is the per-channel context that deviceAuthenticated installed, so state kept in it
		// lasts across the requests of one channel.
		UserAuthenticationHandlerContext userAuthenticationHandlerContext = channelScope.getHandlerContext(UserAuthenticationHandlerContext.class);
		UserSession userSession = channelScope.getUserSession();
		try {
			{
				// Rejects the request only when the device id resolves to a stored Spm whose state
				// is not AUTHORIZED. A null device id or an unknown Spm lets authentication go
				// ahead, and the exception thrown here ends up as AUTHENTICATION_FAILED in the
				// first catch.
				Long spmId = channelScope.getDeviceId();
				if(spmId!=null) {
					Spm spm = spmAdministrationService.getSpm(spmId);
					if(spm!=null) {
						if(SpmAuthorizationState.AUTHORIZED!=spm.getAuthorizationState()) {
							throw new AuthenticationFailedException("SPM is unauthorized, user authentication not allowed");
						}
					}
				}
			}
			// The session id is stored before authenticate is called, because the provider
			// receives this same context.
			userAuthenticationHandlerContext.setSessionId(userAuthenticationRequest.getSessionId());
			
			logger.debug("Authenticating user by authentication provider (method={}, sessionId={})", userAuthenticationRequest.getMethod(), userAuthenticationRequest.getSessionId());
			long customerId = userAuthenticationProvider.authenticate(userAuthenticationRequest, userAuthenticationHandlerContext, Metadata.ypsSpmRechargingMetadata(channelScope.getRechargingSessionId()));

			// The session is marked authenticated before the server is notified and the customer
			// is persisted. If a later step throws, the Throwable handler resets the flag to false
			// but leaves the customer id set.
			userSession.setCustomerId(customerId);
			userSession.setAuthenticated(true);
			
			framedProtocolBuffersSpringServer.userAuthenticated(channelScope);		

			userSessionService.assignUserToSession(channelScope.getUserSession().getUserSessionId(), customerId);
			
			logger.info("User authenticated (sessionId={}, method={})", userAuthenticationRequest.getSessionId(), userAuthenticationRequest.getMethod());

			// Only SPM sessions get a pre-selected account. Other session types leave the
			// selection untouched.
			switch (userSession.getUserSessionType()) {
			case SPM_SESSION: {
				logger.debug("Pre-selecting default customer account");
				Customer customer = customerService.getCustomer(customerId);
				// If the customer has no personal money account, the exception raised here is
				// caught by the Throwable handler and the reply reads "Internal error".
				channelScope.setSelectedCustomerAccountId(customer.getPersonalMoneyAccount().getId());
				break;
			}
			default:
				break;
			}
			
			
			return UserAuthenticationResponse.newBuilder()
					.setSessionId(userAuthenticationRequest.getSessionId())
					.setAuthenticationResult(UserAuthenticationResult.AUTHENTICATION_OK)
					.build();
		} catch (AuthenticationFailedException e) {
			logger.info("User authentication failed (sessionId={}, message={})", userAuthenticationRequest.getSessionId(), e.getMessage());
			UserAuthenticationResponse.Builder response = UserAuthenticationResponse.newBuilder()
					.setSessionId(userAuthenticationRequest.getSessionId())
					.setAuthenticationResult(UserAuthenticationResult.AUTHENTICATION_FAILED);
			response.setFailMessage(L10n.tr("User authentication failed"));
			return response.build();
		} catch (UserAuthenticationMoreMethodRequiredException e) {
			logger.debug("User authentication provider requested to start subflow for {}", e.getUserAuthenticationMoreMethod());
			return UserAuthenticationResponse.newBuilder()
					.setSessionId(userAuthenticationRequest.getSessionId())
					.setAuthenticationResult(UserAuthenticationResult.AUTHENTICATE_MORE)
					.setMoreMethods(e.getUserAuthenticationMoreMethod())
					.build();

		} catch (CardRegistrationRequiredException e) {
			UserAuthenticationResponse.Builder response = UserAuthenticationResponse.newBuilder().setSessionId(userAuthenticationRequest.getSessionId());
			if (e.getMethods().isEmpty()) {
				logger.error("User authentication provider signalize that card is not registered but doesn't allow any method for card registration");
				response = response
						.setAuthenticationResult(UserAuthenticationResult.AUTHENTICATION_FAILED)
						.setFailMessage(L10n.tr("No card activation method enabled"));
			}
			else {
				logger.debug("User authentication provider signalize that card is not registered");
				response = response.setAuthenticationResult(UserAuthenticationResult.AUTHENTICATION_ACTIVATE_CARD);
				for (CardRegistrationMethod method : e.getMethods()) {
					switch (method) {
					case CAC:
						response.addActivateMethods(CardActivationMethod.CA_CAC);
						break;
					case LOGIN:
						response.addActivateMethods(CardActivationMethod.CA_LOGIN);
						break;
					default:
						// Thrown from inside a catch block, so none of the sibling handlers below
						// catch it and it leaves the method.
						throw new IllegalArgumentException("Unsupported card activation method");
					}
				}
			}
			return response.build();

		} catch(AccountNotFoundException e) {
			logger.debug("Account not found");
			return UserAuthenticationResponse.newBuilder()
					.setSessionId(userAuthenticationRequest.getSessionId())
					.setAuthenticationResult(UserAuthenticationResult.AUTHENTICATION_FAILED)
					.setFailMessage(L10n.tr("Account not found"))
					.build();
		} catch(Throwable t) {
			logger.error("Internal error", t);
			userSession.setAuthenticated(false);
			return UserAuthenticationResponse.newBuilder()
					.setSessionId(userAuthenticationRequest.getSessionId())
					.setAuthenticationResult(UserAuthenticationResult.AUTHENTICATION_FAILED)
					.setFailMessage(L10n.tr("Internal error"))
					.build();
		}
	}
	
	/**
	 * Activates a card by the method chosen by the client, as offered earlier in an
	 * AUTHENTICATION_ACTIVATE_CARD response. The channel scope is not used.
	 */
	@RequestMapping(CardActivationRequest.class)
	@AccessibleByAuthenticatedDevice
	public CardActivationResponse processCardActivationRequest(CardActivationRequest request, ChannelScope scope) {
		logger.debug("Processing {}", CardActivationRequest.class);
		CardActivationResponse.Builder response = CardActivationResponse.newBuilder().setSessionId(request.getSessionId());
		try {
			switch (request.getMethod()) {
			case CA_CAC:
				userManagement.activateCardByCAC(request.getCardType(), request.getCardUin(), request.getCac());
				break;
			case CA_LOGIN:
				userManagement.activateCardByLogin(request.getCardType(), request.getCardUin(), request.getUsername(), request.getPassword());
				break;
			// CA_DS is answered with ACTIVATION_FAILED without calling user management.
			case CA_DS:
				logger.error("Unimplemented");
				return response.setActivationResult(CardActivationResult.ACTIVATION_FAILED).setFailMessage("Unimplemented").build();
			}
			return response.setActivationResult(CardActivationResult.ACTIVATION_OK).build();
		} catch (CardRegistrationFailedException e) {
			// DENIED and AUTHENTICATION_FAILED each get their own localized message. Any other
			// reason throws an Error out of the method.
			switch (e.getReason()) {
			case DENIED:
				return response.setActivationResult(CardActivationResult.ACTIVATION_FAILED).setFailMessage(L10n.tr("System denied card activation")).build();
			case AUTHENTICATION_FAILED:
				return response.setActivationResult(CardActivationResult.ACTIVATION_FAILED).setFailMessage(L10n.tr("Authentication failed")).build();
			default:
				throw new IllegalAccessError("Unimplemented");
			}
		}
	}
	
	/**
	 * Runs once the device has authenticated. It prepares the per-channel context that
	 * processUserAuthenticationRequest reads, and enables the protocol so user authentication
	 * requests are accepted on this channel.
	 */
	@DeviceAuthenticated
	public void deviceAuthenticated(ChannelScope channelScope) {
		channelScope.setHandlerContext(new UserAuthenticationHandlerContext());
		channelScope.enableProtocol(Protocol.USER_AUTHENTICATION);
		channelScope.setHandlerContext(new UserAuthenticationHandlerContext());
	}
}
