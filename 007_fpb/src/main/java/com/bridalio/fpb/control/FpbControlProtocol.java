/*
 * Builds the descriptor for the control protocol file and binds its MessageRejected message type
 * and its message_number extension on MessageOptions to Java classes. The static initializer
 * builds the descriptor from serialized data against three dependency descriptors. The assigner
 * callback then stores the descriptor, derives the MessageRejected descriptor and field accessor
 * table, and initializes the extension. Finally it returns a registry of extensions so the custom
 * options in the data are reparsed. Callers that parse MessageOptions can add message_number to
 * their own registries through registerAllExtensions.
 */
package com.bridalio.fpb.control;

public final class FpbControlProtocol {
    private FpbControlProtocol() {
    }

    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistry registry) {
        // Adds only message_number; without it, a registry reading MessageOptions would treat
        // field 50004 as an unknown field.
        registry.add(messageNumber);
    }

    /**
     * Field number on MessageOptions under which messageNumber is stored. The extension is created
     * without a descriptor, which internalInit supplies later in the assigner.
     */
    public static final int MESSAGE_NUMBER_FIELD_NUMBER = 50004;

    /**
     * <code>optional .fpb.control.MessageId message_number = 50004;</code>
     */
    public static final
    com.google.protobuf.GeneratedMessage.GeneratedExtension<
            com.google.protobuf.DescriptorProtos.MessageOptions,
            com.bridalio.fpb.control.MessageId> messageNumber =
            com.google.protobuf.GeneratedMessage.newFileScopedGeneratedExtension(
                    com.bridalio.fpb.control.MessageId.class,
                    null);

    /**
     * Package-private holders for the MessageRejected descriptor and accessor table, set only
     * inside the assigner below.
     */
    static com.google.protobuf.Descriptors.Descriptor
            internal_static_fpb_control_MessageRejected_descriptor;
    static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
            internal_static_fpb_control_MessageRejected_fieldAccessorTable;

    /**
     * Returns the descriptor stored by the assigner during static initialization.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static com.google.protobuf.Descriptors.FileDescriptor
            descriptor;

    static {
        // Serialized descriptor, concatenated into a single string before parsing.
        java.lang.String[] descriptorData = {
                "\n\032fpb_control_protocol.proto\022\013fpb.control" +
                        "\032 google/protobuf/descriptor.proto\032\014nanop" +
                        "b.proto\032\021fpb_options.proto\"Z\n\017MessageRej" +
                        "ected\0220\n\rreject_reason\030\001 \001(\0162\031.fpb.contr" +
                        "ol.RejectReason\022\017\n\007message\030\002 \001(\t:\004\240\265\030\001*" +
                        "!\n\tMessageId\022\024\n\020MESSAGE_REJECTED\020\001*\274\001\n\014" +
                        "RejectReason\022\023\n\017MESSAGE_UNKNOWN\020\001\022\030\n\024PRO" +
                        "TOCOL_NOT_ENABLED\020\002\022\025\n\021PERMISSION_DENIED" +
                        "\020\003\022\033\n\027MESSAGE_DECODING_FAILED\020\004\022\035\n\031MESSA" +
                        "GE_PROCESSING_FAILED\020\005\022\017\n\013DEVICE_BUSY\020\006\022" +
                        "\031\n\025DEVICE_NOT_AUTHORIZED\020\007:Q\n\016message_num" +
                        "ber\022\037.google.protobuf.MessageOptions\030\324\206\003 " +
                        "\001(\0162\026.fpb.control.MessageIdB$\n\030com.bridalio." +
                        "fpb.controlP\001\200\246\035\001\210\246\035\001",
        };
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public com.google.protobuf.ExtensionRegistry assignDescriptors(
                            com.google.protobuf.Descriptors.FileDescriptor root) {
                        // The descriptor is stored first because the next statement reads it back
                        // through getDescriptor().
                        descriptor = root;
                        // MessageRejected is the first message type, at position 0, in this file.
                        internal_static_fpb_control_MessageRejected_descriptor =
                                getDescriptor().getMessageTypes().get(0);
                        // The accessor names are listed in field order, RejectReason for field 1
                        // and Message for field 2, and must stay aligned with the descriptor's
                        // fields.
                        internal_static_fpb_control_MessageRejected_fieldAccessorTable = new
                                com.google.protobuf.GeneratedMessage.FieldAccessorTable(
                                internal_static_fpb_control_MessageRejected_descriptor,
                                new java.lang.String[]{"RejectReason", "Message",},
                                com.bridalio.fpb.control.MessageRejected.class,
                                com.bridalio.fpb.control.MessageRejected.Builder.class);
                        // Binds messageNumber to the file's first extension; this runs before
                        // registerAllExtensions so the extension already has its descriptor when
                        // it is added.
                        messageNumber.internalInit(descriptor.getExtensions().get(0));
                        // Returning a non-null registry makes the library reparse the descriptor,
                        // so options defined by this file, descriptor.proto, nanopb and fpb
                        // options are read as typed extensions.
                        com.google.protobuf.ExtensionRegistry registry =
                                com.google.protobuf.ExtensionRegistry.newInstance();
                        registerAllExtensions(registry);
                        com.google.protobuf.DescriptorProtos.registerAllExtensions(
                                registry);
                        fi.kapsi.koti.jpa.nanopb.Nanopb.registerAllExtensions(
                                registry);
                        fpb.FpbOptions.registerAllExtensions(
                                registry);
                        return registry;
                    }
                };
        // These three dependency descriptors are resolved before this file is built, which runs
        // their static initializers first.
        com.google.protobuf.Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new com.google.protobuf.Descriptors.FileDescriptor[]{
                                com.google.protobuf.DescriptorProtos.getDescriptor(),
                                fi.kapsi.koti.jpa.nanopb.Nanopb.getDescriptor(),
                                fpb.FpbOptions.getDescriptor(),
                        }, assigner);
    }

    // @@protoc_insertion_point(outer_class_scope)
}
