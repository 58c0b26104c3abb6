/*
 * Starts and finishes user sessions for devices on main connections. A start request converts the
 * requested session type and has the user session service create a session for the channel's
 * device. It then records the returned id and type on the channel's user session. A finish request
 * must name that recorded id before the service is asked to finish it, so starts and finishes pair
 * up per channel. The protocol is enabled on a channel when its device authenticates.
 */
package com.bridalio.spm.controllers;

import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.controller.DeviceAuthenticated;
import com.bridalio.fpb.server.controller.RequestMapping;
import com.bridalio.fpb.server.controller.access.AccessibleByAuthenticatedDevice;
import com.bridalio.fpb.session_control.FinishUserSession;
import com.bridalio.fpb.session_control.StartUserSession;
import com.bridalio.fpb.session_control.UserSessionFinished;
import com.bridalio.fpb.session_control.UserSessionStarted;
import com.bridalio.spm.services.DeviceConnectionType;
import com.bridalio.spm.services.DeviceController;
import com.bridalio.vault.domain.spm.UserSessionType;
import com.bridalio.vault.service.CustomerService;
import com.bridalio.vault.service.spm.UserSessionService;
import com.bridalio.vault.util.EnumConverter;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@DeviceController(type = DeviceConnectionType.MAIN)
public class UserSessionControlProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(UserSessionControlProtocolController.class);

	@Autowired
	private UserSessionService userSessionService;

	@Autowired
	private CustomerService customerService;

	@AccessibleByAuthenticatedDevice
	@RequestMapping(StartUserSession.class)
	public UserSessionStarted processStartUserSession(StartUserSession request, ChannelScope channelScope) {
		logger.debug("Starting user session type {}", request.getSessionType());
		// The wire session type is mapped onto the domain UserSessionType, which is both passed to
		// the service and kept on the channel.
		UserSessionType sessionTypeEnum = EnumConverter.convert(request.getSessionType(), UserSessionType.class);
		
		long sessionId = userSessionService.startUserSession(channelScope.getDeviceId(), sessionTypeEnum);
		
		// The finish handler later checks against the id stored here; a second start on the same
		// channel replaces it.
		channelScope.getUserSession().setUserSessionId(sessionId);
		channelScope.getUserSession().setUserSessionType(sessionTypeEnum);

		logger.debug("User session started (session id = {})", sessionId);
		return UserSessionStarted.newBuilder().setSessionId(sessionId).build();
	}

	@AccessibleByAuthenticatedDevice
	@RequestMapping(FinishUserSession.class)
	public UserSessionFinished processFinishUserSession(FinishUserSession request, ChannelScope channelScope) {
		logger.debug("Finishing user session {}", request.getSessionId());
		// Validate.isTrue throws IllegalArgumentException on a mismatch, before the service is
		// called. With session 42 recorded, a request to finish 43 fails and no session is
		// finished.
		Validate.isTrue(request.getSessionId() == channelScope.getUserSession().getUserSessionId());

		userSessionService.finishUserSession(request.getSessionId());

		logger.debug("User session {} finished", request.getSessionId());
		return UserSessionFinished.newBuilder().setSessionId(request.getSessionId()).build();
	}

	/**
	 * Enables session control on the channel once its device has authenticated.
	 */
	@DeviceAuthenticated
	public void deviceAuthenticated(ChannelScope channelScope) {
		channelScope.enableProtocol(Protocol.USER_SESSION_CONTROL);
	}
}
