/*
 * Wraps a protobuf message in an EmbeddedMessage envelope carrying its protocol, message id and
 * serialized payload. It then serializes that envelope and signs those exact bytes with the
 * DigitalSignatureService. The result is a DigitallySignedMessage builder holding the envelope
 * bytes, signature, algorithm and certificate version. Both collaborators come from autowiring or
 * from the setters.
 */
package com.bridalio.fpb.security;

import com.google.protobuf.ByteString;
import com.google.protobuf.Message;
import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.digsig.DigitallySignedMessage;
import com.bridalio.fpb.embedded.EmbeddedMessage;
import com.bridalio.fpb.server.FpbProtocolsContext;

import java.security.PrivateKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class DefaultDigitallySignedMessageBuilderService implements DigitallySignedMessageBuilderService {
	
	private static final Logger logger = LoggerFactory.getLogger(DigitallySignedMessageBuilderService.class);
	@Autowired
	private FpbProtocolsContext fpbProtocolsContext;
	@Autowired
	private DigitalSignatureService digitalSignatureService;

	
	@Override
	public DigitallySignedMessage.Builder embedAndSign(Message message, PrivateKey privateKey, int certificateVersion) {
		ByteString encodedMessage = encodeMessage(message);
		// The signature covers exactly the bytes stored as the embedded message, so a verifier can
		// check them before parsing the envelope.
		ByteString signature = ByteString.copyFrom(digitalSignatureService.signData(encodedMessage.toByteArray(), privateKey));
		
		DigitallySignedMessage.Builder builder = DigitallySignedMessage.newBuilder();
		builder.setEmbeddedMessage(encodedMessage);
		builder.setSignature(signature);
		builder.setSignatureAlgorithm(digitalSignatureService.getSignatureAlgorithm());
		builder.setCertVersion(certificateVersion);
		
		// The builder is returned unbuilt, so the caller can set further fields before calling
		// build.
		return builder;
	}
	
	private ByteString encodeMessage(Message message) {
		// Protocol and id both come from the context's message identifier, so the message type
		// must be known to it.
		Protocol protocol = fpbProtocolsContext.getMessageIdentifier().getProtocol(message);
		int messageId = fpbProtocolsContext.getMessageIdentifier().getMessageIdentifier(message);		
		
		EmbeddedMessage.Builder embeddedMessage = EmbeddedMessage.newBuilder();
		embeddedMessage.setMessageId(messageId);
		embeddedMessage.setProtocol(protocol);
		embeddedMessage.setPayload(encodeToByteArray(message));		

		return encodeToByteArray(embeddedMessage.build());
	}		
		
	private ByteString encodeToByteArray(Message message) {
		// copyFrom copies the array into an immutable ByteString.
		ByteString bs = ByteString.copyFrom(message.toByteArray());
		return bs;
	}

	
	@Override
	public void setFpbProtocolsContext(FpbProtocolsContext fpbProtocolsContext) {
		this.fpbProtocolsContext = fpbProtocolsContext;
	}
	
	@Override
	public void setDigitalSignatureService(DigitalSignatureService digitalSignatureService) {
		this.digitalSignatureService  = digitalSignatureService;
	}
}
