package com.bridalio.fpb.embedded;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;
import com.bridalio.fpb.Protocols;

import fi.kapsi.koti.jpa.nanopb.Nanopb;

import fpb.FpbOptions;

public final class FpbEmbeddedProtocol {

    private FpbEmbeddedProtocol() {
    }

    public static void registerAllExtensions(ExtensionRegistry reg) {
    }
    static Descriptors.Descriptor internal_static_fpb_embedded_EmbeddedMessage_descriptor;
    static GeneratedMessage.FieldAccessorTable internal_static_fpb_embedded_EmbeddedMessage_fieldAccessorTable;

    private static Descriptors.FileDescriptor descriptor;

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        String[] descriptorData = {
                "\n\u001bfpb_embedded_protocol.proto\u0012\ffpb" +
                        ".embedded\u001a google/protobuf/descriptor" +
                        ".proto\u001a\fnanopb.proto\u001a\u000fprotoco" +
                        "ls.proto\u001a\u0011fpb_options.proto\"W\n\u000fE" +
                        "mbeddedMessage\u0012\u001f\n\bprotocol\u0018\u0001" +
                        " \u0002(\u000e2\r.fpb.Protocol\u0012\u0012\n\nmessag" +
                        "e_id\u0018\u0002 \u0002(\r\u0012\u000f\n\u0007payload\u0018\u0003 \u0002(" +
                        "\fB%\n\u0019com.bridalio.fpb.embeddedP\u0001\u0080\u00a6" +
                        "\u001d\u0001\u0088\u00a6\u001d\u0001"
        };
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner
                = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {

                    @Override
                    public ExtensionRegistry
                    assignDescriptors(Descriptors.FileDescriptor root) {
                        descriptor = root;
                        internal_static_fpb_embedded_EmbeddedMessage_descriptor
                                = getDescriptor().getMessageTypes().get(0);
                        internal_static_fpb_embedded_EmbeddedMessage_fieldAccessorTable
                                = new GeneratedMessage.FieldAccessorTable(
                                internal_static_fpb_embedded_EmbeddedMessage_descriptor,
                                new String[]{"Protocol", "MessageId", "Payload",},
                                EmbeddedMessage.class,
                                EmbeddedMessage.Builder.class);
                        final ExtensionRegistry registry = ExtensionRegistry.newInstance();
                        registerAllExtensions(registry);
                        DescriptorProtos.registerAllExtensions(registry);
                        Nanopb.registerAllExtensions(registry);
                        Protocols.registerAllExtensions(registry);
                        fpb.FpbOptions.registerAllExtensions(registry);
                        return registry;
                    }
                };
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{
                    DescriptorProtos.getDescriptor(),
                    Nanopb.getDescriptor(),
                    Protocols.getDescriptor(),
                    FpbOptions.getDescriptor(),},
                assigner);
    }
}
