/*
 * Mutable holder for one device-authentication handshake that records whether a hello message
 * arrived and which DeviceAuthenticationMethod was requested. HandshakePhase names the handshake
 * stages, but no field of this class stores a phase.
 */
package com.bridalio.fpb.server.handlers.context;

import com.bridalio.vault.domain.spm.DeviceAuthenticationMethod;

public class DeviceAuthenticationHandlerContext {
	public enum HandshakePhase {
		/**
		 * Connection opened, nothing received yet
		 */
		UNINITIALIZED,
		/**
		 * Hello message was processed
		 */
		AUTHENTICATION_REQUESTED,
		/**
		 * Authentication was completed
		 */
		AUTHENTICATED
	}

	/**
	 * Stays null until setRequestedAuthenticationMethod is called.
	 */
	private DeviceAuthenticationMethod requestedAuthenticationMethod;
	private boolean helloReceived;

	public void setHelloReceived(boolean helloReceived) {
		this.helloReceived = helloReceived;
	}

	public boolean wasHelloReceived() {
		return helloReceived;
	}

	public void setRequestedAuthenticationMethod(DeviceAuthenticationMethod requestedAuthenticationMethod) {
		this.requestedAuthenticationMethod = requestedAuthenticationMethod;
	}

	public DeviceAuthenticationMethod getRequestedAuthenticationMethod() {
		return requestedAuthenticationMethod;
	}
}
