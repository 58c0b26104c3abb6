/*
 * Holds the descriptor for the recharging configuration protocol file, built once in the static
 * initializer from serialized chunks and four dependency file descriptors. It also holds
 * messageNumber, an extension on MessageOptions whose values are MessageId constants. Once the
 * descriptor is built, the assigner callback fills the descriptors and field accessor tables for
 * CashDescriptor, CashSupportUpdateRequest and CashSupportUpdateResponse. The callback then binds
 * the extension and returns a registry covering this file and its dependencies.
 * MessageId.getDescriptor reads enum type 0 of this file, so it relies on this initializer having
 * run.
 */
package com.bridalio.fpb.spm.recharging.configuration;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;

public final class SpmRechargingConfigurationProtocol {
  private SpmRechargingConfigurationProtocol() {}

  /**
   * Adds only messageNumber; a registry passed when parsing MessageOptions needs it to expose the
   * option as a typed MessageId.
   */
  public static void registerAllExtensions(ExtensionRegistry registry) {

    registry.add(messageNumber);
  }
  /**
   * Field number under which messageNumber is stored inside MessageOptions.
   */
  public static final int MESSAGE_NUMBER_FIELD_NUMBER = 50010;
  /**
   * Created with a null descriptor, so it cannot be used until the assigner binds it to the file's
   * first extension.
   */
  public static final
    GeneratedMessage.GeneratedExtension<
      DescriptorProtos.MessageOptions,
      com.bridalio.fpb.spm.recharging.configuration.MessageId> messageNumber =
        GeneratedMessage.newFileScopedGeneratedExtension(
          com.bridalio.fpb.spm.recharging.configuration.MessageId.class,
          null);
  /**
   * These descriptor and accessor-table fields stay null until the assigner sets them;
   * package-private access lets classes in this package reach them.
   */
  static Descriptors.Descriptor
    internal_static_fpb_spm_recharging_configuration_CashDescriptor_descriptor;
  static GeneratedMessage.FieldAccessorTable
    internal_static_fpb_spm_recharging_configuration_CashDescriptor_fieldAccessorTable;
  static Descriptors.Descriptor
    internal_static_fpb_spm_recharging_configuration_CashSupportUpdateRequest_descriptor;
  static GeneratedMessage.FieldAccessorTable
    internal_static_fpb_spm_recharging_configuration_CashSupportUpdateRequest_fieldAccessorTable;
  static Descriptors.Descriptor
    internal_static_fpb_spm_recharging_configuration_CashSupportUpdateResponse_descriptor;
  static GeneratedMessage.FieldAccessorTable
    internal_static_fpb_spm_recharging_configuration_CashSupportUpdateResponse_fieldAccessorTable;

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned only inside the assigner callback while the class initializes.
   */
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized file descriptor split into string chunks; the positional lookups below (message
    // types 0 to 2, extension 0) and MessageId's enum type 0 depend on the order of declarations
    // it holds.
    String[] descriptorData = {
      "\n+spm_recharging_configuration_protocol.pro" +
      "to\022 fpb.spm.recharging.configuration\032 goo" +
      "gle/protobuf/descriptor.proto\032\014shared.pr" +
      "oto\032\035spm_recharging_protocol.proto\032\021fpb_o" +
      "ptions.proto\"\350\002\n\016CashDescriptor\022\n\n\002id\030\001 " +
      "\002(\r\022\031\n\021currency_iso_code\030\002 \002(\r\022)\n\005value\030" +
      "\003 \002(\0132\032.fpb.shared.ValueWithGrade\022>\n\005sta" +
      "te\030\004 \002(\0162/.fpb.spm.recharging.configurati" +
      "on.CashItemState\022+\n\004type\030\005 \001(\0162\035.fpb.spm" +
      ".recharging.MoneyType\022\023\n\013description\030\006 \001" +
      "(\t\022\036\n\026validator_manufacturer\030\007 \001(\t\022\036\n\026va" +
      "lidator_product_code\030\010 \001(\t\022\035\n\025validator_" +
      "sw_revision\030\t \001(\t\022#\n\033validator_currency_r" +
      "evision\030\n \001(\t\"\215\001\n\030CashSupportUpdateReque" +
      "st\022\035\n\025recharging_session_id\030\001 \002(\004\022L\n\022cas" +
      "h_support_state\030\002 \003(\01320.fpb.spm.rechargi" +
      "ng.configuration.CashDescriptor:\004\320\265\030\001\"\217\001\n" +
      "\031CashSupportUpdateResponse\022\035\n\025recharging" +
      "_session_id\030\001 \002(\004\022M\n\023cash_support_update" +
      "\030\002 \003(\01320.fpb.spm.recharging.configuration" +
      ".CashDescriptor:\004\320\265\030\002*\231\001\n\tMessageId\022\037\n\033CA" +
      "SH_SUPPORT_UPDATE_REQUEST\020\001\022 \n\034CASH_SUPP" +
      "ORT_UPDATE_RESPONSE\020\002\022\035\n\031ONLINE_SESSION_" +
      "PARAMETERS\020\003\022*\n&ONLINE_SESSION_PARAMETER" +
      "S_CONFIRMATION\020\004*4\n\rCashItemState\022\n\n\006ENA" +
      "BLE\020\001\022\013\n\007DISABLE\020\002\022\n\n\006REFUSE\020\003:f\n\016messag" +
      "e_number\022\037.google.protobuf.MessageOption" +
      "s\030\332\206\003 \001(\0162+.fpb.spm.recharging.configurati" +
      "on.MessageIdB9\n-com.bridalio.fpb.spm.recharg" +
      "ing.configurationP\001\200\246\035\001\210\246\035\001",
    };
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            Descriptors.FileDescriptor root) {
          // Set first because the lines below read it back through getDescriptor().
          descriptor = root;
          // Message types are taken by position: 0 is CashDescriptor, 1 is
          // CashSupportUpdateRequest, 2 is CashSupportUpdateResponse.
          internal_static_fpb_spm_recharging_configuration_CashDescriptor_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The names are camel-cased field names in field order; the accessor table uses them to
          // find the matching accessor methods on the message and builder classes by reflection.
          internal_static_fpb_spm_recharging_configuration_CashDescriptor_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_spm_recharging_configuration_CashDescriptor_descriptor,
              new String[] { "Id", "CurrencyIsoCode", "Value", "State", "Type", "Description", "ValidatorManufacturer", "ValidatorProductCode", "ValidatorSwRevision", "ValidatorCurrencyRevision", },
              com.bridalio.fpb.spm.recharging.configuration.CashDescriptor.class,
              com.bridalio.fpb.spm.recharging.configuration.CashDescriptor.Builder.class);
          internal_static_fpb_spm_recharging_configuration_CashSupportUpdateRequest_descriptor =
            getDescriptor().getMessageTypes().get(1);
          internal_static_fpb_spm_recharging_configuration_CashSupportUpdateRequest_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_spm_recharging_configuration_CashSupportUpdateRequest_descriptor,
              new String[] { "RechargingSessionId", "CashSupportState", },
              com.bridalio.fpb.spm.recharging.configuration.CashSupportUpdateRequest.class,
              com.bridalio.fpb.spm.recharging.configuration.CashSupportUpdateRequest.Builder.class);
          internal_static_fpb_spm_recharging_configuration_CashSupportUpdateResponse_descriptor =
            getDescriptor().getMessageTypes().get(2);
          internal_static_fpb_spm_recharging_configuration_CashSupportUpdateResponse_fieldAccessorTable = new
            GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_spm_recharging_configuration_CashSupportUpdateResponse_descriptor,
              new String[] { "RechargingSessionId", "CashSupportUpdate", },
              com.bridalio.fpb.spm.recharging.configuration.CashSupportUpdateResponse.class,
              com.bridalio.fpb.spm.recharging.configuration.CashSupportUpdateResponse.Builder.class);
          // Binds the extension, which was built with a null descriptor, to the first extension
          // this file declares.
          messageNumber.internalInit(descriptor.getExtensions().get(0));
          // Gathers extensions from this file and from each dependency; the descriptor builder
          // uses the returned registry to re-read custom options in the serialized data, such as
          // messageNumber.
          ExtensionRegistry registry = ExtensionRegistry.newInstance();
          registerAllExtensions(registry);
          com.google.protobuf.DescriptorProtos.registerAllExtensions(registry);
          com.bridalio.fpb.shared.Shared.registerAllExtensions(registry);
          com.bridalio.fpb.spm.recharging.SpmRechargingProtocol.registerAllExtensions(registry);
          fpb.FpbOptions.registerAllExtensions(registry);
          return registry;
        }
      };
    // Builds the file descriptor from the chunks, resolving its imports against these four
    // dependency descriptors, then calls the assigner with the result.
    Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new Descriptors.FileDescriptor[] {
          com.google.protobuf.DescriptorProtos.getDescriptor(),
          com.bridalio.fpb.shared.Shared.getDescriptor(),
          com.bridalio.fpb.spm.recharging.SpmRechargingProtocol.getDescriptor(),
          fpb.FpbOptions.getDescriptor(),
        }, assigner);
  }

}
