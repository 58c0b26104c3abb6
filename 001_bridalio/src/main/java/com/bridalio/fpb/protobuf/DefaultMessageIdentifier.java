package com.bridalio.fpb.protobuf;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.google.protobuf.ProtocolMessageEnum;
import com.bridalio.fpb.Protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a protobuf message to its protocol through the descriptor file it was generated from. Its
 * numeric id is read from a custom message option whose value is an enum constant. Each protocol
 * brings its own option extension, so the extension is looked up through the message's protocol
 * first. Instances are built only by of() from protocol descriptors.
 */
public class DefaultMessageIdentifier implements MessageIdentifier<Integer> {
    private final Map<Descriptors.FileDescriptor, Protocol> protocols;
    private final Map<Protocol, GeneratedMessage.GeneratedExtension<DescriptorProtos.MessageOptions, ? extends ProtocolMessageEnum>> messageNumbers;

    private DefaultMessageIdentifier(Map<Descriptors.FileDescriptor, Protocol> protocols, Map<Protocol, GeneratedMessage.GeneratedExtension<DescriptorProtos.MessageOptions, ? extends ProtocolMessageEnum>> messageNumbers) {
        this.protocols = protocols;
        this.messageNumbers = messageNumbers;
    }

    @Override
    public Integer getMessageIdentifier(Message message) {
        // For example, if the message type sets its protocol's option to an enum constant numbered
        // 5, the id returned is 5.
        ProtocolMessageEnum protocolMessageEnum = message.getDescriptorForType().getOptions().getExtension(messageNumbers.get(getProtocol(message)));
        return protocolMessageEnum.getNumber();
    }

    @Override
    public Protocol getProtocol(Message message) {
        // Returns null for messages from files not registered here.
        return protocols.get(message.getDescriptorForType().getFile());
    }

    /**
     * Scans the registered protocols in turn and returns the first one with that number. Throws
     * instead of returning null when none matches.
     */
    @Override
    public Protocol getProtocol(int protoId) {
        for (Protocol protocol : protocols.values()) {
            if (protocol.getNumber() == protoId) {
                return protocol;
            }
        }

        throw new IllegalArgumentException("Invalid proto id: " + protoId);
    }

    public static DefaultMessageIdentifier of(ProtocolDescriptor... protocols) {
        Map<Descriptors.FileDescriptor, Protocol> fileToProto = new HashMap<Descriptors.FileDescriptor, Protocol>(protocols.length);
        Map<Protocol, GeneratedMessage.GeneratedExtension<DescriptorProtos.MessageOptions, ? extends ProtocolMessageEnum>> messageFieldNumbers = new HashMap<Protocol, GeneratedMessage.GeneratedExtension<DescriptorProtos.MessageOptions, ? extends ProtocolMessageEnum>>(protocols.length);

        // A repeated file descriptor or protocol overwrites the earlier entry.
        for (ProtocolDescriptor protocol : protocols) {
            fileToProto.put(protocol.getFileDescriptor(), protocol.getProtocol());
            messageFieldNumbers.put(protocol.getProtocol(), protocol.getMessageOption());
        }

        return new DefaultMessageIdentifier(fileToProto, messageFieldNumbers);
    }
}
