package com.bridalio.fpb.features.negotiation;

import com.google.protobuf.MessageOrBuilder;

public interface GetProtocolRevisionNumberResponseOrBuilder
		extends
			MessageOrBuilder {

	// required uint32 protocol_id = 1;
	boolean hasProtocolId();
	int getProtocolId();

	// required bool protocol_supported = 2;
	boolean hasProtocolSupported();
	boolean getProtocolSupported();

	// optional uint32 protocol_revision = 3;
	boolean hasProtocolRevision();
	int getProtocolRevision();

	// optional uint32 minimal_supported_revision = 4;
	boolean hasMinimalSupportedRevision();
	int getMinimalSupportedRevision();
}
