/*
 * Builds and holds the runtime description of the offline-recharging messages and one
 * message-level option, so the four message classes paired here can reflect over their fields.
 * Loading the class runs the static block, which parses the serialized descriptor data against
 * four dependency descriptors. A callback then fills the static descriptor and accessor-table
 * fields and initializes the messageNumber extension. Other code reads the result through
 * getDescriptor and can add the extension to its own registry with registerAllExtensions. All
 * shared state is static and written during class initialization.
 */
package com.bridalio.fpb.spm.recharging.offline;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;
import com.bridalio.fpb.shared.Shared;
import com.bridalio.fpb.spm.recharging.SpmRechargingProtocol;

import fpb.FpbOptions;

@SuppressWarnings({"ALL"})
public final class SpmOfflineRechargingProtocol {
    // Private so the class is never instantiated; it only carries static members.
    private SpmOfflineRechargingProtocol() {
    }

    // Adds the messageNumber extension to the caller's registry, so parsing MessageOptions with
    // that registry yields a typed MessageId for that field rather than an unknown field.
    public static void registerAllExtensions(ExtensionRegistry registry) {
        registry.add(com.bridalio.fpb.spm.recharging.offline.SpmOfflineRechargingProtocol.messageNumber);
    }

    // Public copy of the option's field number, for code that looks the field up by number instead
    // of going through messageNumber.
    public static final int MESSAGE_NUMBER_FIELD_NUMBER = 50011;
    // Created with a null descriptor because the file descriptor does not exist yet when this
    // initializer runs. Static initializers run in textual order, so this field is set before the
    // static block below calls internalInit on it.
    public static final GeneratedMessage.GeneratedExtension<com.google.protobuf.DescriptorProtos.MessageOptions, MessageId> messageNumber = GeneratedMessage.newFileScopedGeneratedExtension(
            com.bridalio.fpb.spm.recharging.offline.MessageId.class,
            null);

    // Descriptor and reflection table for each message type are package-private so the message
    // classes in this package can reach them. They stay null until the assigner callback fills
    // them during class initialization.
    static Descriptors.Descriptor
            internal_static_fpb_spm_recharging_offline_OfflineLogIncome_descriptor;
    static
    GeneratedMessage.FieldAccessorTable internal_static_fpb_spm_recharging_offline_OfflineLogIncome_fieldAccessorTable;
    static Descriptors.Descriptor
            internal_static_fpb_spm_recharging_offline_OfflineLogIncomeResult_descriptor;
    static
    GeneratedMessage.FieldAccessorTable internal_static_fpb_spm_recharging_offline_OfflineLogIncomeResult_fieldAccessorTable;
    static Descriptors.Descriptor
            internal_static_fpb_spm_recharging_offline_FinishOfflineRechargingSessionRequest_descriptor;
    static
    GeneratedMessage.FieldAccessorTable internal_static_fpb_spm_recharging_offline_FinishOfflineRechargingSessionRequest_fieldAccessorTable;
    static Descriptors.Descriptor
            internal_static_fpb_spm_recharging_offline_FinishOfflineRechargingSessionResponse_descriptor;
    static
    GeneratedMessage.FieldAccessorTable internal_static_fpb_spm_recharging_offline_FinishOfflineRechargingSessionResponse_fieldAccessorTable;

    // Root descriptor of the whole file, assigned inside the callback.
    private static Descriptors.FileDescriptor descriptor;

    // Loading this class runs the static block first, so callers outside initialization always get
    // the built descriptor here.
    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    static {
        // Serialized FileDescriptorProto of spm_offline_recharging_protocol.proto
        String[] descriptorData = {
                "\n%spm_offline_recharging_protocol.proto\022\032" +
                        "fpb.spm.recharging.offline\032 google/proto" +
                        "buf/descriptor.proto\032\014shared.proto\032\035spm_" +
                        "recharging_protocol.proto\032\021fpb_options.p" +
                        "roto\"\355\002\n\020OfflineLogIncome\022\035\n\025recharging_" +
                        "session_id\030\001 \002(\004\022\021\n\ttimestamp\030\002 \002(\003\022=\n\005s" +
                        "tate\030\003 \002(\0162..fpb.spm.recharging.offline." +
                        "OfflineIncomeState\022\023\n\013sequence_id\030\004 \002(\r\022" +
                        "+\n\004type\030\005 \001(\0162\035.fpb.spm.recharging.MoneyT" +
                        "ype\022\031\n\021currency_iso_code\030\006 \002(\r\022)\n\005value\030" +
                        "\007 \002(\0132\032.fpb.shared.ValueWithGrade\022Z\n\022ins" +
                        "truction_result\030\010 \002(\0162>.fpb.spm.recharging" +
                        ".offline.OfflineProcessingInstructionRes" +
                        "ult:\004\330\265\030\001\"\251\001\n\026OfflineLogIncomeResult\022\035\n\025" +
                        "recharging_session_id\030\001 \002(\004\022\023\n\013sequence_" +
                        "id\030\002 \002(\r\022?\n\006result\030\003 \002(\0162/.fpb.spm.rechar" +
                        "ging.offline.OfflineIncomeResult\022\024\n\ffail" +
                        "_message\030\004 \001(\t:\004\330\265\030\002\"\342\001\n%FinishOfflineR" +
                        "echargingSessionRequest\0229\n\022recharging_su" +
                        "mmary\030\001 \002(\0132\035.fpb.shared.RechargingSummar" +
                        "y\022\021\n\ttimestamp\030\002 \002(\003\022K\n\006result\030\003 \002(\0162;.fp" +
                        "b.spm.recharging.offline.OfflineRecharging" +
                        "SessionSummary\022\030\n\020incomplete_count\030\004 \002(\r" +
                        ":\004\330\265\030\003\"\257\001\n&FinishOfflineRechargingSession" +
                        "Response\022\035\n\025recharging_session_id\030\001 \002(\004\022J" +
                        "\n\006result\030\002 \002(\0162:.fpb.spm.recharging.offli" +
                        "ne.OfflineRechargingSessionResult\022\024\n\ffail" +
                        "_message\030\003 \001(\t:\004\330\265\030\004*\241\001\n\tMessageId\022\026\n\022O" +
                        "FFLINE_LOG_INCOME\020\001\022\035\n\031OFFLINE_LOG_INCOM" +
                        "E_RESULT\020\002\022-\n)FINISH_OFFLINE_RECHARGING_" +
                        "SESSION_REQUEST\020\003\022.\n*FINISH_OFFLINE_RECH" +
                        "ARGING_SESSION_RESPONSE\020\004*.\n\023OfflineInco" +
                        "meResult\022\014\n\010ACCEPTED\020\001\022\t\n\005ERROR\020\002*u\n\"Off" +
                        "lineProcessingInstructionResult\022\r\n\tACCEP" +
                        "T_OK\020\001\022\021\n\rACCEPT_FAILED\020\002\022\r\n\tREFUSE_OK\020\003" +
                        "\022\021\n\rREFUSE_FAILED\020\004\022\013\n\007UNKNOWN\020\005*1\n\022Offl" +
                        "ineIncomeState\022\014\n\010INSERTED\020\001\022\r\n\tPROCESSE" +
                        "D\020\002*:\n\037OfflineRechargingSessionSummary\022\006\n" +
                        "\002OK\020\001\022\017\n\013WITH_ERRORS\020\002*=\n\036OfflineRecharg" +
                        "ingSessionResult\022\r\n\tCONFIRMED\020\001\022\014\n\010REJEC" +
                        "TED\020\002:`\n\016message_number\022\037.google.protobu" +
                        "f.MessageOptions\030\333\206\003 \001(\0162%.fpb.spm.recha" +
                        "rging.offline.MessageIdB3\n'com.bridalio.fpb" +
                        ".spm.recharging.offlineP\001\200\246\035\001\210\246\035\001"
        };
        // The builder calls this once the descriptor is built. It must fill every static field
        // before any message class uses them. The registry it returns is used to read custom
        // option values carried in the descriptor data.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        // Stored first because the lines below read it back through getDescriptor.
                        descriptor = root;
                        // Message types are indexed by their declaration order in the descriptor
                        // data, so indices 0 to 3 must stay aligned with the classes paired with
                        // them.
                        internal_static_fpb_spm_recharging_offline_OfflineLogIncome_descriptor =
                                getDescriptor().getMessageTypes().get(0);
                        // Names are camel-cased field names in field order. The table maps each
                        // name to the class's accessor methods by reflection, so a name with no
                        // matching getter or setter would break reflective access to that message.
                        internal_static_fpb_spm_recharging_offline_OfflineLogIncome_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_fpb_spm_recharging_offline_OfflineLogIncome_descriptor,
                                new String[]{"RechargingSessionId", "Timestamp", "State", "SequenceId", "Type", "CurrencyIsoCode", "Value", "InstructionResult",},
                                OfflineLogIncome.class,
                                OfflineLogIncome.Builder.class);
                        // Second message type, with four fields listed in field order.
                        internal_static_fpb_spm_recharging_offline_OfflineLogIncomeResult_descriptor =
                                getDescriptor().getMessageTypes().get(1);
                        internal_static_fpb_spm_recharging_offline_OfflineLogIncomeResult_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_fpb_spm_recharging_offline_OfflineLogIncomeResult_descriptor,
                                new String[]{"RechargingSessionId", "SequenceId", "Result", "FailMessage",},
                                OfflineLogIncomeResult.class,
                                OfflineLogIncomeResult.Builder.class);
                        // Third message type; its fields include a nested summary message whose
                        // type comes from the shared dependency.
                        internal_static_fpb_spm_recharging_offline_FinishOfflineRechargingSessionRequest_descriptor =
                                getDescriptor().getMessageTypes().get(2);
                        internal_static_fpb_spm_recharging_offline_FinishOfflineRechargingSessionRequest_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_fpb_spm_recharging_offline_FinishOfflineRechargingSessionRequest_descriptor,
                                new String[]{"RechargingSummary", "Timestamp", "Result", "IncompleteCount",},
                                FinishOfflineRechargingSessionRequest.class,
                                FinishOfflineRechargingSessionRequest.Builder.class);
                        // Fourth message type, with three fields listed in field order.
                        internal_static_fpb_spm_recharging_offline_FinishOfflineRechargingSessionResponse_descriptor =
                                getDescriptor().getMessageTypes().get(3);
                        internal_static_fpb_spm_recharging_offline_FinishOfflineRechargingSessionResponse_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_fpb_spm_recharging_offline_FinishOfflineRechargingSessionResponse_descriptor,
                                new String[]{"RechargingSessionId", "Result", "FailMessage",},
                                FinishOfflineRechargingSessionResponse.class,
                                FinishOfflineRechargingSessionResponse.Builder.class);
                        // Binds the extension to the file's first declared extension. This must
                        // happen before registerAllExtensions below, because adding an extension
                        // to a registry reads its descriptor.
                        messageNumber.internalInit(descriptor.getExtensions().get(0));
                        // A fresh registry collects every extension that option values in this
                        // file might use, so those values are parsed as typed fields instead of
                        // unknown fields.
                        ExtensionRegistry registry =
                                ExtensionRegistry.newInstance();
                        // Includes this file's own extension, which internalInit above has just
                        // made usable.
                        SpmOfflineRechargingProtocol.registerAllExtensions(registry);
                        // Each dependency contributes its extensions too, since an option used
                        // here may be declared in any imported file.
                        com.google.protobuf.DescriptorProtos.registerAllExtensions(registry);
                        com.bridalio.fpb.shared.Shared.registerAllExtensions(registry);
                        com.bridalio.fpb.spm.recharging.SpmRechargingProtocol.registerAllExtensions(registry);
                        fpb.FpbOptions.registerAllExtensions(registry);
                        return registry;
                    }
                };
        // Fetching the dependency descriptors first forces those classes to initialize. The
        // builder then parses descriptorData, resolves referenced types such as the shared value
        // and summary types against these dependencies, and finally calls the assigner.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
                new Descriptors.FileDescriptor[]{
                        com.google.protobuf.DescriptorProtos.getDescriptor(),
                        com.bridalio.fpb.shared.Shared.getDescriptor(),
                        com.bridalio.fpb.spm.recharging.SpmRechargingProtocol.getDescriptor(),
                        fpb.FpbOptions.getDescriptor(),
                }, assigner);
    }

    // @@protoc_insertion_point(outer_class_scope)
}
