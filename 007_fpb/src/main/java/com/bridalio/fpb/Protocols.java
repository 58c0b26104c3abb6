/*
 * Holds the file descriptor behind the Protocol enum, built once in a static initializer from
 * serialized descriptor data, with the standard DescriptorProtos descriptor passed in as a
 * dependency. Protocol.getDescriptor reads it from here.
 */
package com.bridalio.fpb;

public final class Protocols {
    private Protocols() {
    }

    /**
     * No extensions are declared in this file, so the registry is left unchanged.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistry registry) {
    }

    /**
     * The value is filled in by the assigner during static initialization.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static com.google.protobuf.Descriptors.FileDescriptor
            descriptor;

    static {
        // Serialized descriptor, split into pieces that are concatenated into a single string.
        java.lang.String[] descriptorData = {
                "\n\017protocols.proto\022\003fpb\032 google/protobuf/de" +
                        "scriptor.proto*\207\003\n\010Protocol\022\017\n\013FPB_CONTROL" +
                        "\020\001\022\020\n\014FPB_EMBEDDED\020\002\022\031\n\025DEVICE_AUTHENTICA" +
                        "TION\020f\022\030\n\024FEATURES_NEGOTIATION\020g\022\026\n\022SYSTEM" +
                        "_INFORMATION\020h\022\030\n\024USER_SESSION_CONTROL\020j" +
                        "\022\027\n\023USER_AUTHENTICATION\020k\022\024\n\020USER_INFORMA" +
                        "TION\020l\022\022\n\016SPM_RECHARGING\020m\022 \n\034SPM_RECHARG" +
                        "ING_CONFIGURATION\020n\022\032\n\026SPM_OFFLINE_RECHA" +
                        "RGING\020o\022\025\n\021DIGITAL_SIGNATURE\020p\022\017\n\013SPM_CLO" +
                        "SURE\020q\022\r\n\tTIME_SYNC\020r\022\036\n\032USER_SESSION_CO" +
                        "NFIGURATION\020s\022\r\n\tHEARTBEAT\020t\022\n\n\005DUMMY\020\217N" +
                        "B\024\n\020com.bridalio.fpbP\001",
        };
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    // Keeps the built root descriptor; returning null tells the library that no
                    // extension registry is needed to reparse options.
                    public com.google.protobuf.ExtensionRegistry assignDescriptors(
                            com.google.protobuf.Descriptors.FileDescriptor root) {
                        descriptor = root;
                        return null;
                    }
                };
        // The dependency array must supply every file that the serialized data imports so that
        // type references can be resolved.
        com.google.protobuf.Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new com.google.protobuf.Descriptors.FileDescriptor[]{
                                com.google.protobuf.DescriptorProtos.getDescriptor(),
                        }, assigner);
    }

    // @@protoc_insertion_point(outer_class_scope)
}
