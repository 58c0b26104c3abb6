package com.bridalio.fpb.user_authentication;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;

import fpb.FpbOptions;

public final class UserAuthenticationProtocol {
  private UserAuthenticationProtocol() {}
  public static void registerAllExtensions(
          ExtensionRegistry registry) {
    registry.add(messageNumber);
  }
  public static final int MESSAGE_NUMBER_FIELD_NUMBER = 50007;
  /**
   * <code>extend .google.protobuf.MessageOptions { ... }</code>
   */
  public static final
  GeneratedMessage.GeneratedExtension<
          com.google.protobuf.DescriptorProtos.MessageOptions,
          MessageId> messageNumber = GeneratedMessage
          .newFileScopedGeneratedExtension(
                  MessageId.class,
                  null);  // singular with enum
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_user_authentication_UserAuthenticationRequest_descriptor;
  static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fpb_user_authentication_UserAuthenticationRequest_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_user_authentication_UserAuthenticationRequest_CardFeatures_descriptor;
  static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fpb_user_authentication_UserAuthenticationRequest_CardFeatures_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_user_authentication_UserAuthenticationResponse_descriptor;
  static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fpb_user_authentication_UserAuthenticationResponse_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_user_authentication_CardActivationRequest_descriptor;
  static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fpb_user_authentication_CardActivationRequest_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_user_authentication_CardActivationResponse_descriptor;
  static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fpb_user_authentication_CardActivationResponse_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_user_authentication_DigitalSignatureRequest_descriptor;
  static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fpb_user_authentication_DigitalSignatureRequest_fieldAccessorTable;
  static com.google.protobuf.Descriptors.Descriptor
    internal_static_fpb_user_authentication_DigitalSignatureResponse_descriptor;
  static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fpb_user_authentication_DigitalSignatureResponse_fieldAccessorTable;

  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    String[] descriptorData = {
      "\n\"user_authentication_protocol.proto\u0012\u0017fpb.user_authentication\u001a google/protobuf/descriptor.proto\u001a\u0011fpb_options.proto\"\u00fe\u0002\n\u0019UserAuthenticationRequest\u0012\u0012\n\nsession_id\u0018\u0001 \u0002(\u0004\u0012A\n\u0006method\u0018\u0002 \u0002(\u000e21.fpb.user_authentication.UserAuthenticationMethod\u0012\u000b\n\u0003pin\u0018\u0003 \u0001(\t\u0012\u0010\n\bcard_uin\u0018\u0004 \u0001(\t\u0012\u0011\n\tcard_type\u0018\u0005 \u0001(\t\u0012V\n\rcard_features\u0018\u0006 \u0001(\u000b2?.fpb.user_authentication.UserAuthenticationRequest.CardFeatures\u0012\u0010\n\busername\u0018\u0007 \u0001(\t\u0012\u0010\n\bpassword\u0018",
      "\b \u0001(\t\u0012\u0013\n\u000bfingerprint\u0018\t \u0001(\t\u0012\u000e\n\u0006ticket\u0018\n \u0001(\t\u001a1\n\fCardFeatures\u0012!\n\u0019support_digital_signature\u0018\u0001 \u0001(\b:\u0004\u00b8\u00b5\u0018\u0001\"\u00b4\u0002\n\u001aUserAuthenticationResponse\u0012\u0012\n\nsession_id\u0018\u0001 \u0002(\u0004\u0012P\n\u0015authentication_result\u0018\u0002 \u0002(\u000e21.fpb.user_authentication.UserAuthenticationResult\u0012\u0014\n\ffail_message\u0018\u0003 \u0001(\t\u0012G\n\u0010activate_methods\u0018\u0004 \u0003(\u000e2-.fpb.user_authentication.CardActivationMethod\u0012K\n\fmore_methods\u0018\u0005 \u0001(\u000e25.fpb.user_authentication.UserAuthenticationMoreMe",
      "thod:\u0004\u00b8\u00b5\u0018\u0002\"\u00c6\u0001\n\u0015CardActivationRequest\u0012\u0012\n\nsession_id\u0018\u0001 \u0002(\u0004\u0012=\n\u0006method\u0018\u0002 \u0002(\u000e2-.fpb.user_authentication.CardActivationMethod\u0012\u0010\n\bcard_uin\u0018\u0003 \u0002(\t\u0012\u0011\n\tcard_type\u0018\u0004 \u0001(\t\u0012\u000b\n\u0003cac\u0018\u0005 \u0001(\t\u0012\u0010\n\busername\u0018\u0006 \u0001(\t\u0012\u0010\n\bpassword\u0018\u0007 \u0001(\t:\u0004\u00b8\u00b5\u0018\u0003\"\u0092\u0001\n\u0016CardActivationResponse\u0012\u0012\n\nsession_id\u0018\u0001 \u0002(\u0004\u0012H\n\u0011activation_result\u0018\u0002 \u0002(\u000e2-.fpb.user_authentication.CardActivationResult\u0012\u0014\n\ffail_message\u0018\u0003 \u0001(\t:\u0004\u00b8\u00b5\u0018\u0004\"\u007f\n\u0017DigitalSignatureRequest\u0012\u0012\n\nsession_i",
      "d\u0018\u0001 \u0002(\u0004\u0012J\n\u0007command\u0018\u0002 \u0002(\u000e29.fpb.user_authentication.DigitalSignatureRequestedCommand:\u0004\u00b8\u00b5\u0018\u0005\"\u007f\n\u0018DigitalSignatureResponse\u0012\u0012\n\nsession_id\u0018\u0001 \u0002(\u0004\u0012I\n\u0007command\u0018\u0002 \u0002(\u000e28.fpb.user_authentication.DigitalSignatureResponseCommand:\u0004\u00b8\u00b5\u0018\u0006*\u00be\u0001\n\tMessageId\u0012\u001a\n\u0016AUTHENTICATION_REQUEST\u0010\u0001\u0012\u001b\n\u0017AUTHENTICATION_RESPONSE\u0010\u0002\u0012\u001b\n\u0017CARD_ACTIVATION_REQUEST\u0010\u0003\u0012\u001c\n\u0018CARD_ACTIVATION_RESPONSE\u0010\u0004\u0012\u001d\n\u0019DIGITAL_SIGNATURE_REQUEST\u0010\u0005\u0012\u001e\n\u001aDIGITAL_SIGNATURE",
      "_RESPONSE\u0010\u0006*\u0085\u0001\n\u0018UserAuthenticationResult\u0012\u0015\n\u0011AUTHENTICATION_OK\u0010\u0001\u0012\u0019\n\u0015AUTHENTICATION_FAILED\u0010\u0002\u0012 \n\u001cAUTHENTICATION_ACTIVATE_CARD\u0010\u0003\u0012\u0015\n\u0011AUTHENTICATE_MORE\u0010\u0004*@\n\u0014CardActivationResult\u0012\u0011\n\rACTIVATION_OK\u0010\u0001\u0012\u0015\n\u0011ACTIVATION_FAILED\u0010\u0002*f\n\u0018UserAuthenticationMethod\u0012\u0007\n\u0003PIN\u0010\u0001\u0012\f\n\bCARD_UIN\u0010\u0002\u0012\u0010\n\fCARD_AND_PIN\u0010\u0003\u0012\t\n\u0005LOGIN\u0010\u0004\u0012\n\n\u0006FINGER\u0010\u0005\u0012\n\n\u0006TICKET\u0010\u0006*;\n\u0014CardActivationMethod\u0012\n\n\u0006CA_CAC\u0010\u0001\u0012\f\n\bCA_LOGIN\u0010\u0002\u0012\t\n\u0005CA_DS\u0010\u0003*&\n\u001cUserAuthentication",
      "MoreMethod\u0012\u0006\n\u0002DS\u0010\u0001*\\\n DigitalSignatureRequestedCommand\u0012\u0016\n\u0012START_SIGN_SESSION\u0010\u0001\u0012\u000f\n\u000bCERTIFICATE\u0010\u0002\u0012\u000f\n\u000bSIGNED_DATA\u0010\u0003*H\n\u001fDigitalSignatureResponseCommand\u0012\f\n\bGET_CERT\u0010\u0001\u0012\r\n\tSIGN_DATA\u0010\u0002\u0012\b\n\u0004DONE\u0010\u0003:]\n\u000emessage_number\u0012\u001f.google.protobuf.MessageOptions\u0018\u00d7\u0086\u0003 \u0001(\u000e2\".fpb.user_authentication.MessageIdB0\n$com.bridalio.fpb.user_authenticationP\u0001\u0080\u00a6\u001d\u0001\u0088\u00a6\u001d\u0001"
    };
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_fpb_user_authentication_UserAuthenticationRequest_descriptor =
            getDescriptor().getMessageTypes().get(0);
          internal_static_fpb_user_authentication_UserAuthenticationRequest_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_user_authentication_UserAuthenticationRequest_descriptor,
              new String[] { "SessionId", "Method", "Pin", "CardUin", "CardType", "CardFeatures", "Username", "Password", "Fingerprint", "Ticket", },
              UserAuthenticationRequest.class,
              UserAuthenticationRequest.Builder.class);
          internal_static_fpb_user_authentication_UserAuthenticationRequest_CardFeatures_descriptor =
            internal_static_fpb_user_authentication_UserAuthenticationRequest_descriptor.getNestedTypes().get(0);
          internal_static_fpb_user_authentication_UserAuthenticationRequest_CardFeatures_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_user_authentication_UserAuthenticationRequest_CardFeatures_descriptor,
              new String[] { "SupportDigitalSignature", },
              UserAuthenticationRequest.CardFeatures.class,
              UserAuthenticationRequest.CardFeatures.Builder.class);
          internal_static_fpb_user_authentication_UserAuthenticationResponse_descriptor =
            getDescriptor().getMessageTypes().get(1);
          internal_static_fpb_user_authentication_UserAuthenticationResponse_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_user_authentication_UserAuthenticationResponse_descriptor,
              new String[] { "SessionId", "AuthenticationResult", "FailMessage", "ActivateMethods", "MoreMethods", },
              UserAuthenticationResponse.class,
              UserAuthenticationResponse.Builder.class);
          internal_static_fpb_user_authentication_CardActivationRequest_descriptor =
            getDescriptor().getMessageTypes().get(2);
          internal_static_fpb_user_authentication_CardActivationRequest_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_user_authentication_CardActivationRequest_descriptor,
              new String[] { "SessionId", "Method", "CardUin", "CardType", "Cac", "Username", "Password", },
              CardActivationRequest.class,
              CardActivationRequest.Builder.class);
          internal_static_fpb_user_authentication_CardActivationResponse_descriptor =
            getDescriptor().getMessageTypes().get(3);
          internal_static_fpb_user_authentication_CardActivationResponse_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_user_authentication_CardActivationResponse_descriptor,
              new String[] { "SessionId", "ActivationResult", "FailMessage", },
              CardActivationResponse.class,
              CardActivationResponse.Builder.class);
          internal_static_fpb_user_authentication_DigitalSignatureRequest_descriptor =
            getDescriptor().getMessageTypes().get(4);
          internal_static_fpb_user_authentication_DigitalSignatureRequest_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_user_authentication_DigitalSignatureRequest_descriptor,
              new String[] { "SessionId", "Command", },
              DigitalSignatureRequest.class,
              DigitalSignatureRequest.Builder.class);
          internal_static_fpb_user_authentication_DigitalSignatureResponse_descriptor =
            getDescriptor().getMessageTypes().get(5);
          internal_static_fpb_user_authentication_DigitalSignatureResponse_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_fpb_user_authentication_DigitalSignatureResponse_descriptor,
              new String[] { "SessionId", "Command", },
              DigitalSignatureResponse.class,
              DigitalSignatureResponse.Builder.class);
          messageNumber.internalInit(descriptor.getExtensions().get(0));
          ExtensionRegistry registry = ExtensionRegistry.newInstance();
          registerAllExtensions(registry);
          com.google.protobuf.DescriptorProtos.registerAllExtensions(
              registry);
          FpbOptions.registerAllExtensions(
              registry);
          return registry;
        }
      };
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.google.protobuf.DescriptorProtos.getDescriptor(),
          FpbOptions.getDescriptor(),
        }, assigner);
  }

  public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }
}
