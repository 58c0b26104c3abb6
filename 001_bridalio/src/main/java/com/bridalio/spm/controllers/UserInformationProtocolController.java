/*
 * Serves user information requests for an authenticated user, and enables the user information
 * protocol once a user authenticates on a MAIN connection. processUserInfoRequest checks that the
 * request names the channel's own user session. It then loads user and credit data from
 * UserSessionService and copies them into the protocol response, converting the credit amount
 * through SpmBalanceService.
 */
package com.bridalio.spm.controllers;

import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.controller.RequestMapping;
import com.bridalio.fpb.server.controller.UserAuthenticated;
import com.bridalio.fpb.server.controller.access.AccessibleByAuthenticatedUser;
import com.bridalio.fpb.user.information.UserInfoRequest;
import com.bridalio.fpb.user.information.UserInfoResponse;
import com.bridalio.spm.services.DeviceConnectionType;
import com.bridalio.spm.services.DeviceController;
import com.bridalio.spm.services.SpmBalanceService;
import com.bridalio.vault.domain.spm.CreditInfo;
import com.bridalio.vault.domain.spm.UserInfo;
import com.bridalio.vault.service.spm.UserSessionService;
import com.bridalio.vault.web.util.Metadata;

import java.util.Locale;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@DeviceController(type = DeviceConnectionType.MAIN)
public class UserInformationProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(UserInformationProtocolController.class);

	/**
	 * Source of both the user's names and the credit data, each looked up by session id.
	 */
	@Autowired
	private UserSessionService userSessionService;

	@Autowired
	private SpmBalanceService balanceService;

	/**
	 * Handles only requests from an authenticated user, and only for that user's own session.
	 */
	@AccessibleByAuthenticatedUser
	@RequestMapping(UserInfoRequest.class)
	public UserInfoResponse processUserInfoRequest(UserInfoRequest request, ChannelScope channelScope) {
		logger.debug("Processing user info request");
		// Validate.isTrue throws IllegalArgumentException when the ids differ, so a request naming
		// another session is rejected before any lookup.
		Validate.isTrue(request.getSessionId() == channelScope.getUserSession().getUserSessionId());
	
		UserInfo userInfo = userSessionService.getUserInfo(request.getSessionId());
		// The locale is passed to the credit lookup; when the user has not set one, the JVM
		// default locale is used.
		Locale locale = channelScope.getUserSession().getUserSpecifiedLocale();
		if (locale == null) {
			locale = Locale.getDefault();
		}
		CreditInfo creditInfo = userSessionService.getCreditInfo(request.getSessionId(), locale, Metadata.ypsSpmRechargingMetadata(channelScope.getRechargingSessionId()));
		
		// Only the credit amount is converted; the currency code and the credit text are copied
		// unchanged.
		com.bridalio.fpb.shared.CreditInfo credit = com.bridalio.fpb.shared.CreditInfo.newBuilder()
				.setCurrencyIsoCode(creditInfo.getCurrencyIsoCode())
				.setCredit(balanceService.convertToValueWithGrade(creditInfo.getCredit()))
				.setCreditText(creditInfo.getCreditText())
				.build();
				
		UserInfoResponse response = UserInfoResponse.newBuilder()
				.setSessionId(request.getSessionId())
				.setLoginName(userInfo.getLoginName())
				.setName(userInfo.getUserName())
				.setNameFull(userInfo.getUserNameFull())
				.setCredit(credit)
				.build();

		return response;
	}

	/**
	 * Called after a user authenticates; the protocol is enabled only when the channel's
	 * connection type is MAIN.
	 */
	@UserAuthenticated
	public void userAuthenticated(ChannelScope channelScope) {
		if (DeviceConnectionType.MAIN.equals(channelScope.getConnectionType())) {
			channelScope.enableProtocol(Protocol.USER_INFORMATION);
		}
	}
}
