/*
 * Builds, once when the class loads, the protocol-buffer file descriptor for the recharging
 * protocol's messages, and exposes it through getDescriptor. The static initializer passes the
 * serialized descriptor text and the descriptors of the three files it depends on to the library.
 * The library then calls back into an assigner, which stores the built root and fetches each
 * message descriptor by position. For each message it also builds a reflection accessor table that
 * ties the descriptor to its message and builder classes, binds the messageNumber extension, and
 * returns a registry with every known extension. Inside that callback, `descriptor` must be set
 * before any other step, and the extension must be bound before it is registered.
 */
package com.bridalio.fpb.spm.recharging;

import com.bridalio.fpb.shared.Shared;

import fpb.FpbOptions;

/**
 * Holds only static state and static helpers, so it is declared final and can never be
 * instantiated.
 */
public final class SpmRechargingProtocol {
  /**
   * Blocks instances; every member is reached through the class itself.
   */
  private SpmRechargingProtocol() {}
  /**
   * Adds this file's single extension to a caller's registry, so that parsing MessageOptions with
   * that registry yields a typed messageNumber value instead of an unknown field. The assigner
   * below also calls it, after the extension has been bound.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    // Any outside call runs the static initializer first, so by now messageNumber already carries
    // its descriptor from internalInit and the registry can accept it.
    registry.add(messageNumber);
  }
  /**
   * <code>extend .google.protobuf.MessageOptions { ... }</code>
   */
  public static final int MESSAGE_NUMBER_FIELD_NUMBER = 50009;
  /**
   * <code>extend .google.protobuf.MessageOptions { ... }</code>
   */
  public static final
    com.google.protobuf.GeneratedMessage.GeneratedExtension<
      com.google.protobuf.DescriptorProtos.MessageOptions,
      MessageId> messageNumber = com.google.protobuf.GeneratedMessage.newFileScopedGeneratedExtension(
        MessageId.class,
        null);
  /**
   * Each message has a descriptor and accessor-table pair like this one. They are package-private,
   * written only inside the assigner, and stay null until the static initializer has finished.
   */
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_spm_recharging_StartRechargingSessionRequest_descriptor;
  static com.google.protobuf.GeneratedMessage.FieldAccessorTable
    internal_static_fpb_spm_recharging_StartRechargingSessionRequest_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_spm_recharging_RechargingSessionStartedResponse_descriptor;
  static com.google.protobuf.GeneratedMessage.FieldAccessorTable
    internal_static_fpb_spm_recharging_RechargingSessionStartedResponse_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_spm_recharging_FinishRechargingSessionRequest_descriptor;
  static com.google.protobuf.GeneratedMessage.FieldAccessorTable
    internal_static_fpb_spm_recharging_FinishRechargingSessionRequest_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_spm_recharging_FinishRechargingSessionResponse_descriptor;
  static com.google.protobuf.GeneratedMessage.FieldAccessorTable
    internal_static_fpb_spm_recharging_FinishRechargingSessionResponse_fieldAccessorTable;
  /**
   * Income and HeldIncome get separate descriptor and table fields, even though their accessor
   * tables list the same five property names.
   */
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_spm_recharging_Income_descriptor;
  static com.google.protobuf.GeneratedMessage.FieldAccessorTable
    internal_static_fpb_spm_recharging_Income_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_spm_recharging_HeldIncome_descriptor;
  static com.google.protobuf.GeneratedMessage.FieldAccessorTable
    internal_static_fpb_spm_recharging_HeldIncome_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_spm_recharging_HeldIncomeProcessingInstruction_descriptor;
  static com.google.protobuf.GeneratedMessage.FieldAccessorTable
    internal_static_fpb_spm_recharging_HeldIncomeProcessingInstruction_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_spm_recharging_HeldIncomeProcessingInstructionResult_descriptor;
  static com.google.protobuf.GeneratedMessage.FieldAccessorTable
    internal_static_fpb_spm_recharging_HeldIncomeProcessingInstructionResult_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_spm_recharging_IncomeResult_descriptor;
  static com.google.protobuf.GeneratedMessage.FieldAccessorTable
    internal_static_fpb_spm_recharging_IncomeResult_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_spm_recharging_ReceiptFieldsPreRechargingInfoRequest_descriptor;
  static com.google.protobuf.GeneratedMessage.FieldAccessorTable
    internal_static_fpb_spm_recharging_ReceiptFieldsPreRechargingInfoRequest_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_spm_recharging_ReceiptFieldsPreRechargingInfoResponse_descriptor;
  static com.google.protobuf.GeneratedMessage.FieldAccessorTable
    internal_static_fpb_spm_recharging_ReceiptFieldsPreRechargingInfoResponse_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_spm_recharging_ReceiptFieldsRequest_descriptor;
  static com.google.protobuf.GeneratedMessage.FieldAccessorTable
    internal_static_fpb_spm_recharging_ReceiptFieldsRequest_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_spm_recharging_ReceiptFieldsResponse_descriptor;
  static com.google.protobuf.GeneratedMessage.FieldAccessorTable
    internal_static_fpb_spm_recharging_ReceiptFieldsResponse_fieldAccessorTable;

  /**
   * Any static call from outside triggers class initialization first, so external callers get the
   * built descriptor. Inside the assigner it is only safe after `descriptor = root` has run.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Written exactly once, by the assigner, and never reassigned after that.
   */
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized descriptor, split into string pieces joined with `+`. The library
    // concatenates the pieces and reads each char as one byte, so the octal escapes must stay
    // exactly as they are. The message order encoded here fixes the indices used with
    // getMessageTypes() below, and the property-name lists must match the fields it declares.
    java.lang.String[] descriptorData = {
      "\n\035spm_recharging_protocol.proto\022\022fpb.spm." +
      "recharging\032 google/protobuf/descriptor.p" +
      "roto\032\014shared.proto\032\021fpb_options.proto\"Y\n" +
      "\035StartRechargingSessionRequest\022\027\n\017user_s" +
      "ession_id\030\001 \002(\004\022\031\n\021currency_iso_code\030\002 \002" +
      "(\r:\004\310\265\030\n\"\256\001\n RechargingSessionStartedRes" +
      "ponse\022\027\n\017user_session_id\030\001 \002(\004\0226\n\006resul" +
      "t\030\002 \002(\0162&.fpb.spm.recharging.SessionStar" +
      "tResult\022\035\n\025recharging_session_id\030\003 \001(\004\022\024" +
      "\n\014fail_message\030\004 \001(\t:\004\310\265\030\013\"\236\001\n\036FinishRec" +
      "hargingSessionRequest\0229\n\022recharging_summ" +
      "ary\030\001 \002(\0132\035.fpb.shared.RechargingSummary" +
      "\022;\n\006result\030\002 \002(\0162+.fpb.spm.recharging.Rec" +
      "hargingSessionResult:\004\310\265\030\f\"\203\001\n\037FinishRec" +
      "hargingSessionResponse\022\035\n\025recharging_ses" +
      "sion_id\030\001 \002(\004\022;\n\006result\030\002 \002(\0162+.fpb.spm." +
      "recharging.RechargingSessionResult:\004\310\265\030\r" +
      "\"\265\001\n\006Income\022\035\n\025recharging_session_id\030\001 \002" +
      "(\004\022\023\n\013sequence_id\030\002 \002(\r\022+\n\004type\030\003 \001(\0162\035.f" +
      "pb.spm.recharging.MoneyType\022\031\n\021currency_" +
      "iso_code\030\004 \002(\r\022)\n\005value\030\005 \002(\0132\032.fpb.share" +
      "d.ValueWithGrade:\004\310\265\030\001\"\271\001\n\nHeldIncome\022\035\n" +
      "\025recharging_session_id\030\001 \002(\004\022\023\n\013sequence" +
      "_id\030\002 \002(\r\022+\n\004type\030\003 \001(\0162\035.fpb.spm.recharg" +
      "ing.MoneyType\022\031\n\021currency_iso_code\030\004 \002(\r" +
      "\022)\n\005value\030\005 \002(\0132\032.fpb.shared.ValueWithGr" +
      "ade:\004\310\265\030\002\"\374\001\n\037HeldIncomeProcessingInstruc" +
      "tion\022\035\n\025recharging_session_id\030\001 \002(\004\022\023\n\013s" +
      "equence_id\030\002 \002(\r\022>\n\013instruction\030\003 \002(\0162).f" +
      "pb.spm.recharging.ProcessingInstruction\022" +
      "7\n\rrefuse_reason\030\004 \001(\0162 .fpb.spm.recharg" +
      "ing.RefuseReason\022&\n\006limits\030\005 \001(\0132\026.fpb.s" +
      "hared.LimitsInfo:\004\310\265\030\004\"\256\001\n%HeldIncomePr" +
      "ocessingInstructionResult\022\035\n\025recharging_" +
      "session_id\030\001 \002(\004\022\023\n\013sequence_id\030\002 \002(\r\022K\n" +
      "\022instruction_result\030\003 \002(\0162/.fpb.spm.recha" +
      "rging.ProcessingInstructionResult:\004\310\265\030\005\"\315" +
      "\001\n\014IncomeResult\022\035\n\025recharging_session_id" +
      "\030\001 \002(\004\022\023\n\013sequence_id\030\002 \002(\r\022L\n\030income_pr" +
      "ocessing_result\030\003 \002(\0162*.fpb.spm.recharging" +
      ".IncomeProcessingResult\022\037\n\027stop_recharg" +
      "ing_session\030\004 \002(\b\022\024\n\014fail_message\030\005 \001(\t:" +
      "\004\310\265\030\003\"L\n%ReceiptFieldsPreRechargingInfoR" +
      "equest\022\035\n\025recharging_session_id\030\001 \002(\004:\004\310" +
      "\265\030*\"v\n&ReceiptFieldsPreRechargingInfoRes" +
      "ponse\022\035\n\025recharging_session_id\030\001 \002(\004\022\022\n\n" +
      "receipt_id\030\002 \001(\t\022\023\n\013custom_text\030\003 \001(\t:\004\310" +
      "\265\030+\";\n\024ReceiptFieldsRequest\022\035\n\025recharging" +
      "_session_id\030\001 \002(\004:\004\310\265\030(\"d\n\025ReceiptFields" +
      "Response\022\035\n\025recharging_session_id\030\001 \002(\004\022" +
      "&\n\006credit\030\002 \002(\0132\026.fpb.shared.CreditInfo:" +
      "\004\310\265\030)*\312\003\n\tMessageId\022\n\n\006INCOME\020\001\022\017\n\013HELD_" +
      "INCOME\020\002\022\021\n\rINCOME_RESULT\020\003\022&\n\"HELD_INCO" +
      "ME_PROCESSING_INSTRUCTION\020\004\022-\n)HELD_INCO" +
      "ME_PROCESSING_INSTRUCTION_RESULT\020\005\022$\n STA" +
      "RT_RECHARGING_SESSION_REQUEST\020\n\022\'\n#RECHA" +
      "RGING_SESSION_STARTED_RESPONSE\020\013\022%\n!FINIS" +
      "H_RECHARGING_SESSION_REQUEST\020\f\022&\n\"FINISH_" +
      "RECHARGING_SESSION_RESPONSE\020\r\022\032\n\026RECEIPT_" +
      "FIELDS_REQUEST\020(\022\033\n\027RECEIPT_FIELDS_RESPONS" +
      "E\020)\022.\n*RECEIPT_FIELDS_PRE_RECHARGING_INFO" +
      "_REQUEST\020*\022/\n+RECEIPT_FIELDS_PRE_RECHARGI" +
      "NG_INFO_RESPONSE\020+*\037\n\tMoneyType\022\010\n\004COIN\020\001" +
      "\022\010\n\004NOTE\020\002*/\n\025ProcessingInstruction\022\n\n\006A" +
      "CCEPT\020\001\022\n\n\006REFUSE\020\002*a\n\033ProcessingInstruct" +
      "ionResult\022\r\n\tACCEPT_OK\020\001\022\021\n\rACCEPT_FAILE" +
      "D\020\002\022\r\n\tREFUSE_OK\020\003\022\021\n\rREFUSE_FAILED\020\004*.\n" +
      "\026IncomeProcessingResult\022\010\n\004DONE\020\001\022\n\n\006FAIL" +
      "ED\020\002*+\n\014RefuseReason\022\013\n\007UNKNOWN\020\001\022\016\n\nOVE" +
      "R_LIMIT\020\002*p\n\027RechargingSessionResult\022\016\n\n" +
      "SESSION_OK\020\001\022\022\n\016SESSION_FAILED\020\002\022\031\n\025SESS" +
      "ION_FAILED_DEVICE\020\003\022\026\n\022SESSION_FAILED_LO" +
      "G\020\004*/\n\022SessionStartResult\022\013\n\007STARTED\020\001\022\014" +
      "\n\010REJECTED\020\002:X\n\016message_number\022\037.google." +
      "protobuf.MessageOptions\030\331\206\003 \001(\0162\035.fpb.sp" +
      "m.recharging.MessageIdB+\n\037com.bridalio.fpb." +
      "spm.rechargingP\001\200\246\035\001\210\246\035\001"
    };
    // The library invokes this callback once, after building the FileDescriptor and resolving its
    // dependencies. The registry it returns is used to parse the file's own options again, so that
    // options defined as extensions are read with their types.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.    InternalDescriptorAssigner() {
        // Receives the freshly built root. It fills every static field here in one pass and
        // finishes by returning a registry.
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          // Must come first, because every getDescriptor() call that follows reads this field.
          // Without it, those calls would return null and throw on getMessageTypes().
          descriptor = root;
          // Index 0 is the first message in the serialized data. The indices run 0 to 12 in
          // declaration order, so reordering messages there shifts every get(i); for example,
          // get(4) must stay the Income message.
          internal_static_fpb_spm_recharging_StartRechargingSessionRequest_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The table pairs the descriptor with its classes. Each property name is turned into
          // accessor names, so "UserSessionId" maps to getUserSessionId and setUserSessionId on
          // both the message and the builder. The list must have one entry per field, in field
          // order.
          internal_static_fpb_spm_recharging_StartRechargingSessionRequest_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_spm_recharging_StartRechargingSessionRequest_descriptor,
              new java.lang.String[] { "UserSessionId", "CurrencyIsoCode", },
              StartRechargingSessionRequest.class,
              StartRechargingSessionRequest.Builder.class);
          internal_static_fpb_spm_recharging_RechargingSessionStartedResponse_descriptor =
            getDescriptor().getMessageTypes().get(1);
          // Four properties, listed in field order, so reflective access to field index 1 resolves
          // to the Result accessors.
          internal_static_fpb_spm_recharging_RechargingSessionStartedResponse_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_spm_recharging_RechargingSessionStartedResponse_descriptor,
              new java.lang.String[] { "UserSessionId", "Result", "RechargingSessionId", "FailMessage", },
              RechargingSessionStartedResponse.class,
              RechargingSessionStartedResponse.Builder.class);
          internal_static_fpb_spm_recharging_FinishRechargingSessionRequest_descriptor =
            getDescriptor().getMessageTypes().get(2);
          // Two properties; RechargingSummary is a message-typed field, so its accessor works with
          // a nested message rather than a scalar.
          internal_static_fpb_spm_recharging_FinishRechargingSessionRequest_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_spm_recharging_FinishRechargingSessionRequest_descriptor,
              new java.lang.String[] { "RechargingSummary", "Result", },
              FinishRechargingSessionRequest.class,
              FinishRechargingSessionRequest.Builder.class);
          // Index 3, right after the finish request; the response has two properties.
          internal_static_fpb_spm_recharging_FinishRechargingSessionResponse_descriptor =
            getDescriptor().getMessageTypes().get(3);
          internal_static_fpb_spm_recharging_FinishRechargingSessionResponse_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_spm_recharging_FinishRechargingSessionResponse_descriptor,
              new java.lang.String[] { "RechargingSessionId", "Result", },
              FinishRechargingSessionResponse.class,
              FinishRechargingSessionResponse.Builder.class);
          // The Income table, built from index 4 with five properties.
          internal_static_fpb_spm_recharging_Income_descriptor =
            getDescriptor().getMessageTypes().get(4);
          internal_static_fpb_spm_recharging_Income_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_spm_recharging_Income_descriptor,
              new java.lang.String[] { "RechargingSessionId", "SequenceId", "Type", "CurrencyIsoCode", "Value", },
              Income.class,
              Income.Builder.class);
          // HeldIncome reuses Income's property names, but it points at its own descriptor (index
          // 5) and its own classes, so the two never share accessors.
          internal_static_fpb_spm_recharging_HeldIncome_descriptor =
            getDescriptor().getMessageTypes().get(5);
          internal_static_fpb_spm_recharging_HeldIncome_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_spm_recharging_HeldIncome_descriptor,
              new java.lang.String[] { "RechargingSessionId", "SequenceId", "Type", "CurrencyIsoCode", "Value", },
              HeldIncome.class,
              HeldIncome.Builder.class);
          // Index 6, with five properties; RefuseReason and Limits follow Instruction in field
          // order.
          internal_static_fpb_spm_recharging_HeldIncomeProcessingInstruction_descriptor =
            getDescriptor().getMessageTypes().get(6);
          internal_static_fpb_spm_recharging_HeldIncomeProcessingInstruction_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_spm_recharging_HeldIncomeProcessingInstruction_descriptor,
              new java.lang.String[] { "RechargingSessionId", "SequenceId", "Instruction", "RefuseReason", "Limits", },
              HeldIncomeProcessingInstruction.class,
              HeldIncomeProcessingInstruction.Builder.class);
          // Index 7, with three properties ending in InstructionResult.
          internal_static_fpb_spm_recharging_HeldIncomeProcessingInstructionResult_descriptor =
            getDescriptor().getMessageTypes().get(7);
          internal_static_fpb_spm_recharging_HeldIncomeProcessingInstructionResult_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_spm_recharging_HeldIncomeProcessingInstructionResult_descriptor,
              new java.lang.String[] { "RechargingSessionId", "SequenceId", "InstructionResult", },
              HeldIncomeProcessingInstructionResult.class,
              HeldIncomeProcessingInstructionResult.Builder.class);
          // Index 8, with five properties; StopRechargingSession and FailMessage come last, in
          // that order.
          internal_static_fpb_spm_recharging_IncomeResult_descriptor =
            getDescriptor().getMessageTypes().get(8);
          internal_static_fpb_spm_recharging_IncomeResult_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_spm_recharging_IncomeResult_descriptor,
              new java.lang.String[] { "RechargingSessionId", "SequenceId", "IncomeProcessingResult", "StopRechargingSession", "FailMessage", },
              IncomeResult.class,
              IncomeResult.Builder.class);
          // Index 9, a single-property table keyed only by RechargingSessionId.
          internal_static_fpb_spm_recharging_ReceiptFieldsPreRechargingInfoRequest_descriptor =
            getDescriptor().getMessageTypes().get(9);
          internal_static_fpb_spm_recharging_ReceiptFieldsPreRechargingInfoRequest_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_spm_recharging_ReceiptFieldsPreRechargingInfoRequest_descriptor,
              new java.lang.String[] { "RechargingSessionId", },
              ReceiptFieldsPreRechargingInfoRequest.class,
              ReceiptFieldsPreRechargingInfoRequest.Builder.class);
          // Index 10, with three properties; ReceiptId and CustomText follow the session id.
          internal_static_fpb_spm_recharging_ReceiptFieldsPreRechargingInfoResponse_descriptor =
            getDescriptor().getMessageTypes().get(10);
          internal_static_fpb_spm_recharging_ReceiptFieldsPreRechargingInfoResponse_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_spm_recharging_ReceiptFieldsPreRechargingInfoResponse_descriptor,
              new java.lang.String[] { "RechargingSessionId", "ReceiptId", "CustomText", },
              ReceiptFieldsPreRechargingInfoResponse.class,
              ReceiptFieldsPreRechargingInfoResponse.Builder.class);
          // Index 11, a single-property table like the pre-recharging request, but bound to
          // ReceiptFieldsRequest's classes.
          internal_static_fpb_spm_recharging_ReceiptFieldsRequest_descriptor =
            getDescriptor().getMessageTypes().get(11);
          internal_static_fpb_spm_recharging_ReceiptFieldsRequest_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_spm_recharging_ReceiptFieldsRequest_descriptor,
              new java.lang.String[] { "RechargingSessionId", },
              ReceiptFieldsRequest.class,
              ReceiptFieldsRequest.Builder.class);
          // Index 12 is the last message in the file, so the message count here is thirteen.
          internal_static_fpb_spm_recharging_ReceiptFieldsResponse_descriptor =
            getDescriptor().getMessageTypes().get(12);
          internal_static_fpb_spm_recharging_ReceiptFieldsResponse_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_spm_recharging_ReceiptFieldsResponse_descriptor,
              new java.lang.String[] { "RechargingSessionId", "Credit", },
              ReceiptFieldsResponse.class,
              ReceiptFieldsResponse.Builder.class);
          // The extension field was created with a null descriptor. This binds it to the first
          // extension declared in the file, and it must run before registerAllExtensions below,
          // which adds the now-described extension to the registry.
          messageNumber.internalInit(descriptor.getExtensions().get(0));
          // A fresh, empty registry, filled in the next steps and handed back to the library.
          com.google.protobuf.ExtensionRegistry registry =
              com.google.protobuf.ExtensionRegistry.newInstance();
          // Adds this file's own extension to the new registry.
          registerAllExtensions(registry);
          // Adds any extensions the descriptor.proto dependency defines, so they can be resolved
          // when the options are parsed again.
          com.google.protobuf.DescriptorProtos.registerAllExtensions(
              registry);
          // Adds the Shared dependency's extensions in the same way.
          Shared.registerAllExtensions(
              registry);
          // Adds the FpbOptions extensions, so that custom options from that file are recognized
          // when the options are parsed again.
          FpbOptions.registerAllExtensions(
              registry);
          // The library uses this registry to parse the options again, after which the
          // messageNumber option values on the messages become available as typed values.
          return registry;
        }
      };
    // The dependency array must list the files in the order the serialized data names them.
    // Calling each getDescriptor() here initializes those classes first. If the data is malformed
    // the build throws, which surfaces as ExceptionInInitializerError and leaves this class
    // unusable.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.google.protobuf.DescriptorProtos.getDescriptor(),
          Shared.getDescriptor(),
          FpbOptions.getDescriptor(),
        }, assigner);
  }

  // @@protoc_insertion_point(outer_class_scope)
}
