/*
 * Holds the descriptor for the digital-signature protocol and exposes the messageNumber option,
 * which tags a message's options with a MessageId. Class initialization builds the FileDescriptor
 * from the serialized data against three dependencies: descriptor.proto, Shared and FpbOptions.
 * The assigner then stores the root, resolves the single DigitallySignedMessage descriptor, builds
 * its accessor table, binds messageNumber, and returns a registry that combines this file's
 * extension with those of its dependencies.
 */
package com.bridalio.fpb.digsig;

public final class DigitalSignatureProtocol {
  private DigitalSignatureProtocol() {}

  /**
   * Adds only this file's messageNumber extension. Callers parsing options that come from Shared
   * or FpbOptions must register those classes as well.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registry.add(DigitalSignatureProtocol.messageNumber);
  }

  /**
   * Tag of the messageNumber option within MessageOptions. It differs from the time protocol's
   * tag, so both extensions can sit in one registry.
   */
  public static final int MESSAGE_NUMBER_FIELD_NUMBER = 50012;
  /**
   * Starts with a null descriptor; internalInit in assignDescriptors binds it during class
   * initialization.
   */
  public static final com.google.protobuf.GeneratedMessage.GeneratedExtension<
    com.google.protobuf.DescriptorProtos.MessageOptions,
    com.bridalio.fpb.digsig.MessageId> messageNumber = com.google.protobuf.GeneratedMessage
      .newFileScopedGeneratedExtension(
        com.bridalio.fpb.digsig.MessageId.class,
        null);
  /**
   * Null until assignDescriptors runs and assigned only there.
   */
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_digsig_DigitallySignedMessage_descriptor;
  static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fpb_digsig_DigitallySignedMessage_fieldAccessorTable;

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized FileDescriptorProto of digital_signature_protocol.proto
    java.lang.String[] descriptorData = {
      "\n digital_signature_protocol.proto\022\nfpb." +
      "digsig\032 google/protobuf/descriptor.proto\032" +
      "\014shared.proto\032\021fpb_options.proto\"\241\001\n\026Dig" +
      "itallySignedMessage\022\030\n\020embedded_message\030" +
      "\001 \002(\014\022;\n\023signature_algorithm\030\002 \002(\0162\036.fpb" +
      ".digsig.SignatureAlgorithm\022\021\n\tsignature\030" +
      "\003 \002(\014\022\027\n\014cert_version\030\004 \001(\r:\0011:\004\340\265\030\001*)" +
      "\n\tMessageId\022\034\n\030DIGITALLY_SIGNED_MESSAGE\020" +
      "\001*\377\001\n\022SignatureAlgorithm\022\027\n\023SHA1_RSA_PKC" +
      "S1_V1_5\020\001\022\031\n\025SHA224_RSA_PKCS1_V1_5\020\002\022\031\n\025" +
      "SHA256_RSA_PKCS1_V1_5\020\003\022\031\n\025SHA384_RSA_PK" +
      "CS1_V1_5\020\004\022\031\n\025SHA512_RSA_PKCS1_V1_5\020\005\022\026\n" +
      "\022SHA1_RSA_PKCS1_PSS\020\006\022\030\n\024SHA256_RSA_PKCS" +
      "1_PSS\020\007\022\030\n\024SHA384_RSA_PKCS1_PSS\020\010\022\030\n\024SHA5" +
      "12_RSA_PKCS1_PSS\020\t:P\n\016message_number\022\037.g" +
      "oogle.protobuf.MessageOptions\030\334\206\003 \001(\0162\025.f" +
      "pb.digsig.MessageIdB#\n\027com.bridalio.fpb.dig" +
      "sigP\001\200\246\035\001\210\246\035\001"
    };
    // The library calls this once the root FileDescriptor has been built and linked to the
    // dependencies.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          // Index 0 picks the first message type declared in the serialized data.
          internal_static_fpb_digsig_DigitallySignedMessage_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // Field names follow declaration order and resolve reflectively to accessors on
          // DigitallySignedMessage and its Builder; a mismatch fails class initialization.
          internal_static_fpb_digsig_DigitallySignedMessage_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_digsig_DigitallySignedMessage_descriptor,
              new java.lang.String[] { "EmbeddedMessage", "SignatureAlgorithm", "Signature", "CertVersion", },
              com.bridalio.fpb.digsig.DigitallySignedMessage.class,
              com.bridalio.fpb.digsig.DigitallySignedMessage.Builder.class);
          // Binds the extension to the file's first declared extension.
          messageNumber.internalInit(descriptor.getExtensions().get(0));
          // The registry returned here lets the library interpret this file's custom options, so
          // it carries every extension source this file imports.
          com.google.protobuf.ExtensionRegistry registry =
              com.google.protobuf.ExtensionRegistry.newInstance();
          registry.add(com.bridalio.fpb.digsig.DigitalSignatureProtocol.messageNumber);
          com.google.protobuf.DescriptorProtos.registerAllExtensions(
              registry);
          com.bridalio.fpb.shared.Shared.registerAllExtensions(
              registry);
          fpb.FpbOptions.registerAllExtensions(
              registry);
          return registry;
        }
      };
    // The dependency array lists descriptor.proto, Shared and FpbOptions, the same three sources
    // registered above; each getDescriptor call initializes that class first.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.google.protobuf.DescriptorProtos.getDescriptor(),
          com.bridalio.fpb.shared.Shared.getDescriptor(),
          fpb.FpbOptions.getDescriptor(),
        }, assigner);
  }

  // @@protoc_insertion_point(outer_class_scope)
}
