/*
 * Ties a Protocol value to the generated file descriptor its messages come from, and to the
 * message-option extension whose enum value gives each message's id. DefaultMessageIdentifier and
 * DefaultInstanceBuilderFactory are both built from arrays of these. Passing the same set to both
 * keeps their protocols and ids in agreement.
 */
package com.bridalio.fpb.protobuf;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.ProtocolMessageEnum;
import com.bridalio.fpb.Protocol;

public class ProtocolDescriptor {
    private final Protocol protocol;
    private final Descriptors.FileDescriptor fileDescriptor;
    /**
     * Read from each message type's options, and its enum number becomes that message's id.
     */
    private final GeneratedMessage.GeneratedExtension<DescriptorProtos.MessageOptions, ? extends ProtocolMessageEnum> messageOption;

    public ProtocolDescriptor(Protocol protocol, Descriptors.FileDescriptor fileDescriptor, GeneratedMessage.GeneratedExtension<DescriptorProtos.MessageOptions, ? extends ProtocolMessageEnum> messageOption) {
        this.protocol = protocol;
        this.fileDescriptor = fileDescriptor;
        this.messageOption = messageOption;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public Descriptors.FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    public GeneratedMessage.GeneratedExtension<DescriptorProtos.MessageOptions, ? extends ProtocolMessageEnum> getMessageOption() {
        return messageOption;
    }
}
