/*
 * Gives access to the message identifier, the builder factory and per-protocol revision options.
 */
package com.bridalio.fpb.server;

import com.bridalio.fpb.protobuf.DefaultInstanceBuilderFactory;
import com.bridalio.fpb.protobuf.DefaultMessageIdentifier;

public interface FpbProtocolsContext {

	/**
	 * The fields are boxed Integers, so either may be null.
	 */
	public static class ProtocolOptions {
		public Integer protocol_revision;
		public Integer minimal_supported_revision; 
	}
	
	public abstract DefaultMessageIdentifier getMessageIdentifier();
	public abstract DefaultInstanceBuilderFactory getBuilderFactory();
	public abstract ProtocolOptions getProtocolOptions(Integer protocolId);

}
