/*
 * Builds signed message envelopes.
 */
package com.bridalio.fpb.security;

import com.google.protobuf.Message;
import com.bridalio.fpb.digsig.DigitallySignedMessage;
import com.bridalio.fpb.server.FpbProtocolsContext;

import java.security.PrivateKey;

public interface DigitallySignedMessageBuilderService {
	/**
	 * The setters let both collaborators be supplied by hand instead of by injection.
	 */
	public abstract DigitallySignedMessage.Builder embedAndSign(Message message, PrivateKey privateKey, int certificateVersion);
	public void setFpbProtocolsContext(FpbProtocolsContext fpbProtocolsContext);
	public abstract void setDigitalSignatureService(DigitalSignatureService digitalSignatureService);
}
