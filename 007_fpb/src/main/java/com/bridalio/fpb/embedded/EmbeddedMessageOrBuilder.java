package com.bridalio.fpb.embedded;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;
import com.bridalio.fpb.Protocol;

public interface EmbeddedMessageOrBuilder extends MessageOrBuilder {

    boolean hasProtocol();

    Protocol getProtocol();

    /**
     * <code>required uint32 message_id = 2;</code>
     */
    boolean hasMessageId();

    /**
     * <code>required uint32 message_id = 2;</code>
     */
    int getMessageId();

    /**
     * <code>required bytes payload = 3;</code>
     */
    boolean hasPayload();

    /**
     * <code>required bytes payload = 3;</code>
     */
    ByteString getPayload();
}
