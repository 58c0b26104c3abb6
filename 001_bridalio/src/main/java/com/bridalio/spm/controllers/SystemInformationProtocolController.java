/*
 * Answers system-information queries on the management connection of an authenticated device. The
 * connection-info handler reads from configuration the port a user connection should use,
 * depending on whether TCP or SSL is asked for, and rejects the request when no port applies. The
 * device-state handler returns an empty response. The protocol is enabled on a channel when its
 * device authenticates.
 */
package com.bridalio.spm.controllers;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.control.RejectReason;
import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.controller.DeviceAuthenticated;
import com.bridalio.fpb.server.controller.MessageRejectedException;
import com.bridalio.fpb.server.controller.RequestMapping;
import com.bridalio.fpb.server.controller.access.AccessibleByAuthenticatedDevice;
import com.bridalio.fpb.system.information.GetDeviceStateInfoRequest;
import com.bridalio.fpb.system.information.GetDeviceStateInfoResponse;
import com.bridalio.fpb.system.information.UserConnectionInfoRequest;
import com.bridalio.fpb.system.information.UserConnectionInfoResponse;
import com.bridalio.spm.services.DeviceConnectionType;
import com.bridalio.spm.services.DeviceController;
import com.bridalio.vault.util.configuration.ConfigurationProperties;

import org.springframework.beans.factory.annotation.Autowired;

@DeviceController(type = DeviceConnectionType.MANAGEMENT)
public class SystemInformationProtocolController {
	
	@Autowired
	private ConfigurationService configuration;

	@AccessibleByAuthenticatedDevice
	@RequestMapping(UserConnectionInfoRequest.class)
	public UserConnectionInfoResponse processUserConnectionInfoRequest(UserConnectionInfoRequest request) throws MessageRejectedException {
		// -1 means no port was chosen: it stays for SSL when SSL is disabled and for any
		// connection type the switch does not list, and the request is then rejected.
		int port = -1;
		switch(request.getConnectionType()) {
		case CONNECTION_TCP:
			port = configuration.getProperty(ConfigurationProperties.SPM_MAIN_PORT);
			break;
		case CONNECTION_SSL:
			// The SSL port is read only when SSL is enabled in configuration, so a configured SSL
			// port is never offered while SSL is off.
			if (configuration.getProperty(ConfigurationProperties.SPM_SSL_ENABLED)) {
				port = configuration.getProperty(ConfigurationProperties.SPM_MAIN_PORT_SSL);
			}
			break;
		}
		if(port == -1)   {
			throw new MessageRejectedException(
					RejectReason.MESSAGE_PROCESSING_FAILED,
					MessageRejectedException.RejectDetail.SSL_NOT_ENABLED
				);
		}
		
		return UserConnectionInfoResponse.newBuilder().setPort(port).build();
	}
	
	@AccessibleByAuthenticatedDevice
	@RequestMapping(GetDeviceStateInfoRequest.class)
	public GetDeviceStateInfoResponse processGetDeviceStateInfoRequest(GetDeviceStateInfoRequest request) {
		
		// No fields are set, so the reply carries only the message's default values.
		GetDeviceStateInfoResponse.Builder response = GetDeviceStateInfoResponse.newBuilder();
		
		return response.build();
	}
	
	@DeviceAuthenticated
	public void deviceAuthenticated(ChannelScope channelScope) {
		channelScope.enableProtocol(Protocol.SYSTEM_INFORMATION);
	}
}
