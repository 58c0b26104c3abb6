/*
 * Supplies a new protobuf builder for a protocol and a message identifier of type T.
 */
package com.bridalio.fpb.protobuf;

import com.google.protobuf.Message;
import com.bridalio.fpb.Protocol;

public interface MessageBuilderFactory<T> {

    Message.Builder getMessageBuilder(Protocol protocol, T messageIdentifier);

}
