/*
 * Handles the user session configuration protocol for main device connections. Once a device
 * authenticates, the protocol is enabled on its channel. A request for session parameters is
 * answered by echoing its session id, and submitted parameters set the locale held on the
 * channel's user session. Both request handlers require an authenticated device.
 */
package com.bridalio.spm.controllers;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.controller.DeviceAuthenticated;
import com.bridalio.fpb.server.controller.RequestMapping;
import com.bridalio.fpb.server.controller.access.AccessibleByAuthenticatedDevice;
import com.bridalio.fpb.server.utils.LocaleUtil;
import com.bridalio.fpb.user.configuration.GetUserSessionParametersRequest;
import com.bridalio.fpb.user.configuration.GetUserSessionParametersResponse;
import com.bridalio.fpb.user.configuration.LanguageSelectStatus;
import com.bridalio.fpb.user.configuration.UserSessionParameters;
import com.bridalio.fpb.user.configuration.UserSessionParametersConfirmation;
import com.bridalio.spm.services.DeviceConnectionType;
import com.bridalio.spm.services.DeviceController;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@DeviceController(type = DeviceConnectionType.MAIN)
public class UserSessionConfigurationProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(UserSessionConfigurationProtocolController.class);

	@Autowired
	private ConfigurationService configuration;
	
	@AccessibleByAuthenticatedDevice
	@RequestMapping(GetUserSessionParametersRequest.class)
	public GetUserSessionParametersResponse processGetUserSessionParametersRequest(GetUserSessionParametersRequest request, ChannelScope channelScope) {
		// The reply only echoes the request's session id; no stored parameters are read.
		long userSessionId = request.getSessionId();
		return GetUserSessionParametersResponse.newBuilder()
				.setSessionId(userSessionId)
				.build();
	}
	
	@AccessibleByAuthenticatedDevice
	@RequestMapping(UserSessionParameters.class)
	public UserSessionParametersConfirmation processUserSessionParameters(UserSessionParameters request, ChannelScope channelScope) {
		long userSessionId = request.getSessionId();
		String spm_language = request.getLanguage();
		LanguageSelectStatus status = request.getLanguageStatus();
		logger.debug("Setting user preffered language to '{}', specified by: '{}'", spm_language, status);
		// The JVM default locale is the fallback, kept whenever parsing the terminal's language
		// fails, so a bad language string still leaves a locale set.
		Locale userLocale = Locale.getDefault();
		try {
			userLocale = LocaleUtil.parseTerminalLocale(spm_language);
		} catch (Throwable t) {
			logger.error("Invalid locale received from terminal: '{}'", spm_language);
		}
		// The locale is attached to the channel's user session rather than looked up by the
		// session id from the request.
		channelScope.getUserSession().setUserSpecifiedLocale(userLocale);
		
		return UserSessionParametersConfirmation.newBuilder()
				.setSessionId(userSessionId)
				.build();
	}
	
	/**
	 * Tied to device authentication, so this protocol is switched on per channel only after that
	 * device has authenticated.
	 */
	@DeviceAuthenticated
	public void deviceAuthenticated(ChannelScope channelScope) {
		channelScope.enableProtocol(Protocol.USER_SESSION_CONFIGURATION);
	}
}
