/*
 * Holds the descriptor for the time-synchronization protocol and exposes one custom option,
 * messageNumber, which attaches a MessageId to a message's options. The static initializer builds
 * the FileDescriptor from the serialized data together with its dependency descriptors. The
 * library then calls the assigner, which stores the root descriptor and looks up the SyncRequest
 * and SyncResponse descriptors. The assigner also builds their field accessor tables, binds
 * messageNumber, and returns the registry used to read this file's own options. Everything here is
 * set once, during class initialization.
 */
package com.bridalio.fpb.device.time;

public final class TimeSynchronizationProtocol {
  private TimeSynchronizationProtocol() {}

  /**
   * Adds the single messageNumber extension to the caller's registry. A parser given that registry
   * reads the option on MessageOptions as a typed MessageId; without it, the value stays an
   * unknown field.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    registry.add(TimeSynchronizationProtocol.messageNumber);
  }

  /**
   * Tag under which the messageNumber option is stored inside MessageOptions.
   */
  public static final int MESSAGE_NUMBER_FIELD_NUMBER = 50014;
  /**
   * Created with a null descriptor and bound only later by internalInit in assignDescriptors, so
   * it is usable only after this class's static initializer has finished.
   */
  public static final com.google.protobuf.GeneratedMessage.GeneratedExtension<
    com.google.protobuf.DescriptorProtos.MessageOptions,
    com.bridalio.fpb.device.time.MessageId> messageNumber = com.google.protobuf.GeneratedMessage
      .newFileScopedGeneratedExtension(
        com.bridalio.fpb.device.time.MessageId.class,
        null);
  /**
   * Package-visible and null until assignDescriptors fills them during class initialization.
   */
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_device_time_SyncRequest_descriptor;
  static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fpb_device_time_SyncRequest_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_device_time_SyncResponse_descriptor;
  static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fpb_device_time_SyncResponse_fieldAccessorTable;

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized FileDescriptorProto of time_synchronization_protocol.proto
    java.lang.String[] descriptorData = {
      "\n#time_synchronization_protocol.proto\022\017f" +
      "pb.device.time\032 google/protobuf/descripto" +
      "r.proto\032\021fpb_options.proto\"c\n\013SyncReques" +
      "t\022;\n\026synchronization_method\030\001 \002(\0162\033.fpb." +
      "device.time.SyncMethod\022\021\n\ttimestamp\030\002 \001(" +
      "\003:\004\360\265\030\001\"\'\n\014SyncResponse\022\021\n\ttimestamp\030\001 " +
      "\002(\003:\004\360\265\030\002*0\n\tMessageId\022\020\n\014SYNC_REQUEST\020" +
      "\001\022\021\n\rSYNC_RESPONSE\020\002*(\n\nSyncMethod\022\014\n\010GE" +
      "T_TIME\020\001\022\014\n\010SET_TIME\020\002:U\n\016message_number" +
      "\022\037.google.protobuf.MessageOptions\030\336\206\003 \001(" +
      "\0162\032.fpb.device.time.MessageIdB(\n\034com.bridalio." +
      "fpb.device.timeP\001\200\246\035\001\210\246\035\001"
    };
    // The library invokes this callback once the root FileDescriptor has been built from the data
    // and dependencies.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          // Message types are fetched by position, so index 0 and index 1 must follow the order in
          // which the messages appear in the serialized data.
          internal_static_fpb_device_time_SyncRequest_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The names follow field order, and accessors are looked up reflectively on SyncRequest
          // and its Builder, so a name without matching methods fails class initialization.
          internal_static_fpb_device_time_SyncRequest_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_device_time_SyncRequest_descriptor,
              new java.lang.String[] { "SynchronizationMethod", "Timestamp", },
              com.bridalio.fpb.device.time.SyncRequest.class,
              com.bridalio.fpb.device.time.SyncRequest.Builder.class);
          internal_static_fpb_device_time_SyncResponse_descriptor =
            getDescriptor().getMessageTypes().get(1);
          internal_static_fpb_device_time_SyncResponse_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_device_time_SyncResponse_descriptor,
              new java.lang.String[] { "Timestamp", },
              com.bridalio.fpb.device.time.SyncResponse.class,
              com.bridalio.fpb.device.time.SyncResponse.Builder.class);
          // Binds messageNumber to the first extension declared in the file, completing the
          // extension created above.
          messageNumber.internalInit(descriptor.getExtensions().get(0));
          // The library uses the returned registry to re-read this file's options, so it holds
          // this file's extension plus those of descriptor.proto and FpbOptions.
          com.google.protobuf.ExtensionRegistry registry =
              com.google.protobuf.ExtensionRegistry.newInstance();
          registry.add(com.bridalio.fpb.device.time.TimeSynchronizationProtocol.messageNumber);
          com.google.protobuf.DescriptorProtos.registerAllExtensions(
              registry);
          fpb.FpbOptions.registerAllExtensions(
              registry);
          return registry;
        }
      };
    // Calling each dependency's getDescriptor also forces that class to initialize first, so its
    // descriptor exists before this one is linked against it.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.google.protobuf.DescriptorProtos.getDescriptor(),
          fpb.FpbOptions.getDescriptor(),
        }, assigner);
  }

  // @@protoc_insertion_point(outer_class_scope)
}
