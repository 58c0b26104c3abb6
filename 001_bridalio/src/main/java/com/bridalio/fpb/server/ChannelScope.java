/*
 * Holds the mutable state of one Netty channel: which protocols it may use, who is logged in,
 * per-handler data, and the identifiers picked during the conversation. Device authentication is
 * derived from the device id rather than stored separately. The server callbacks receive this
 * object at each lifecycle event.
 */
package com.bridalio.fpb.server;

import com.bridalio.fpb.Protocol;
import com.bridalio.spm.services.DeviceConnectionType;

import java.util.HashMap;
import java.util.HashSet;

import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelScope {

	private static final Logger logger = LoggerFactory.getLogger(ChannelScope.class);
	/**
	 * This is a set, so enabling a protocol twice is harmless, and nothing here removes one.
	 */
	private HashSet<Protocol> enabledProtocols = new HashSet<Protocol>();
	private UserSession userSession = new UserSession();
	/**
	 * Entries are keyed by the stored object's concrete runtime class. A lookup must use that
	 * exact class, not a supertype or interface, and storing another object of the same class
	 * replaces the first.
	 */
	private HashMap<Class, Object> handlerContexts = new HashMap<Class, Object>();
	private DeviceConnectionType connectionType;
	private Long selectedCustomerAccountId;
	private Long deviceId;
	/**
	 * This is a primitive, so it reads 0 until set.
	 */
	private long heartbeatTimeout;
	private Channel channel;
	private Long rechargingSessionId;
	
	
	public void enableProtocol(Protocol protocol) {
		logger.debug("Enabling protocol: {}", protocol);
		enabledProtocols.add(protocol);
	}
	
	
	public boolean isProtocolEnabled(Protocol protocol) {
		return enabledProtocols.contains(protocol);
	}

	public boolean isDeviceAuthenticated() {
		// Setting the id back to null makes the channel count as unauthenticated again.
		return deviceId != null;
	}
	
	public UserSession getUserSession() {
		return userSession;
	}
	
	public void setHandlerContext(Object handlerContext) {
		handlerContexts.put(handlerContext.getClass(), handlerContext);
	}


	public <T> T getHandlerContext(Class<T> handler) {
		// A missing entry returns null, since casting null always succeeds.
		return handler.cast(handlerContexts.get(handler));
	}


	public void setConnectionType(DeviceConnectionType connectionType) {
		this.connectionType = connectionType;
	}
	
	public DeviceConnectionType getConnectionType() {
		return connectionType;
	}


	public Long getSelectedCustomerAccountId() {
		return selectedCustomerAccountId;
	}
	
	public void setSelectedCustomerAccountId(Long selectedCustomerAccountId) {
		logger.debug("Selected new current customer account: {}", selectedCustomerAccountId);
		this.selectedCustomerAccountId = selectedCustomerAccountId;
	}


	public void setDeviceId(Long deviceId) {
		this.deviceId = deviceId;
	}
	
	public Long getDeviceId() {
		return deviceId;
	}


	public void setHeartbeatTimeout(long heartbeatTimeout) {
		this.heartbeatTimeout = heartbeatTimeout;
	}


	public long getHeartbeatTimeout() {
		return heartbeatTimeout;
	}


	public void setChannel(Channel channel) {
		this.channel  = channel;
	}
	
	public Channel getChannel() {
		return channel;
	}
	
	public void setRechargingSessionId(Long rechargingSessionId) {
		this.rechargingSessionId  = rechargingSessionId;
	}
	
	public Long getRechargingSessionId() {
		return rechargingSessionId;
	}
}
