/*
 * Resolves a message's protocol and identifier, and finds a protocol from its number.
 */
package com.bridalio.fpb.protobuf;

import com.google.protobuf.Message;
import com.bridalio.fpb.Protocol;

public interface MessageIdentifier<T> {

    T getMessageIdentifier(Message message);

    Protocol getProtocol(Message message);
    
    Protocol getProtocol(int protoId);

}
