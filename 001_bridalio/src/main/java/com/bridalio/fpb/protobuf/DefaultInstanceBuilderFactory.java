/*
 * Builds, from a set of protocol descriptors, a lookup from protocol and message id to a default
 * instance of each message type in each file, and hands out new builders from those prototypes.
 * The ids come from the supplied MessageIdentifier applied to each prototype. An unknown protocol
 * or id yields null rather than an exception.
 */
package com.bridalio.fpb.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.bridalio.fpb.Protocol;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DefaultInstanceBuilderFactory implements MessageBuilderFactory<Integer> {
    private final Map<Protocol, Map<Integer, Message>> defaultMessages;

    private DefaultInstanceBuilderFactory(Map<Protocol, Map<Integer, Message>> defaultMessages) {
        this.defaultMessages = defaultMessages;
    }

    @Override
    public Message.Builder getMessageBuilder(Protocol protocol, Integer messageIdentifier) {
        if (!defaultMessages.containsKey(protocol)) {
            return null;
        }

        if (!defaultMessages.get(protocol).containsKey(messageIdentifier)) {
            return null;
        }

        // newBuilderForType returns an empty builder of the prototype's type, so bytes can be
        // merged into it while the shared prototype stays untouched.
        return defaultMessages.get(protocol).get(messageIdentifier).newBuilderForType();
    }

    public static DefaultInstanceBuilderFactory of(MessageIdentifier<Integer> messageIdentifier, ProtocolDescriptor... protocols) {
        Map<Protocol, Map<Integer, Message>> defaultMessages = new HashMap<Protocol, Map<Integer, Message>>(protocols.length);

        // A later descriptor with the same Protocol replaces the earlier one's lookup.
        for (ProtocolDescriptor protocol : protocols) {
            defaultMessages.put(protocol.getProtocol(), createMessageLookup(messageIdentifier, protocol.getFileDescriptor()));
        }

        return new DefaultInstanceBuilderFactory(defaultMessages);
    }

    private static <T> Map<T, Message> createMessageLookup(MessageIdentifier<T> identifier, Descriptors.FileDescriptor protocolDescriptor) {
        Map<T, Message> lookup = new HashMap<T, Message>();

        // Only the file's top-level message types are registered, not nested ones. If two types
        // share an id, the one met last wins.
        for (Descriptors.Descriptor messageDescriptor : protocolDescriptor.getMessageTypes()) {
            Message prototype = ProtocolBuffersUtils.defaultInstance(ProtocolBuffersUtils.getMessageClass(messageDescriptor, protocolDescriptor));
            lookup.put(identifier.getMessageIdentifier(prototype), prototype);
        }

        return Collections.unmodifiableMap(lookup);
    }
}
