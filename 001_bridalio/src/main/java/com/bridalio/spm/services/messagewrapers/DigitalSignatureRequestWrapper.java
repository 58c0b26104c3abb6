/*
 * Set-once request message that pairs a numeric session id with one
 * DigitalSignatureRequestedCommandEnum value and exposes both only through getters.
 */
package com.bridalio.spm.services.messagewrapers;

public class DigitalSignatureRequestWrapper implements RequestWrapper {
	private long sessionId;
	
	private DigitalSignatureRequestedCommandEnum command;
	
	public DigitalSignatureRequestWrapper(long sessionId, DigitalSignatureRequestedCommandEnum command) {
		super();
		this.sessionId = sessionId;
		this.command = command;
	}

	public long getSessionId() {
		return sessionId;
	}

	public DigitalSignatureRequestedCommandEnum getCommand() {
		return command;
	}
	
}
