/*
 * Response counterpart of DigitalSignatureRequestWrapper: a session id and one
 * DigitalSignatureResponseCommandEnum value, set in the constructor and exposed only through
 * getters.
 */
package com.bridalio.spm.services.messagewrapers;

public class DigitalSignatureResponseWrapper implements ResponseWrapper {

	private long sessionId;
	
	private DigitalSignatureResponseCommandEnum command;

	public DigitalSignatureResponseWrapper(long sessionId, DigitalSignatureResponseCommandEnum command) {
		super();
		this.sessionId = sessionId;
		this.command = command;
	}

	public long getSessionId() {
		return sessionId;
	}

	public DigitalSignatureResponseCommandEnum getCommand() {
		return command;
	}
	
}
