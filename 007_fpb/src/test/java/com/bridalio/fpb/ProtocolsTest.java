/*
 * Checks the protobuf descriptors of the device protocols and shows that a sample message of each
 * protocol survives the embedded-message framing. It tests four rules: every file maps its proto
 * package to a Java package under com.bridalio, every protocol file carries revision options, each
 * message within one protocol has its own number, and each message round-trips through the
 * framing. The static block fills two enum-keyed maps, FILES and NUMBERS, and every helper reads
 * them. protocolOf finds a message's protocol by its file, and messageNumber reads a message's
 * number option. prototype goes the other way, from protocol and number to a default instance
 * loaded by reflection.
 */
package com.bridalio.fpb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridalio.fpb.control.FpbControlProtocol;
import com.bridalio.fpb.control.MessageRejected;
import com.bridalio.fpb.control.RejectReason;
import com.bridalio.fpb.device.authentication.DeviceAuthMethod;
import com.bridalio.fpb.device.authentication.DeviceAuthenticationProtocol;
import com.bridalio.fpb.device.authentication.Hello;
import com.bridalio.fpb.device.authentication.HiThere;
import com.bridalio.fpb.device.authentication.TerminalType;
import com.bridalio.fpb.device.time.SyncMethod;
import com.bridalio.fpb.device.time.SyncRequest;
import com.bridalio.fpb.device.time.TimeSynchronizationProtocol;
import com.bridalio.fpb.digsig.DigitalSignatureProtocol;
import com.bridalio.fpb.digsig.DigitallySignedMessage;
import com.bridalio.fpb.digsig.SignatureAlgorithm;
import com.bridalio.fpb.embedded.EmbeddedMessage;
import com.bridalio.fpb.embedded.FpbEmbeddedProtocol;
import com.bridalio.fpb.features.negotiation.FeaturesNegotiationProtocol;
import com.bridalio.fpb.features.negotiation.GetProtocolRevisionNumberResponse;
import com.bridalio.fpb.heartbeat.Heartbeat;
import com.bridalio.fpb.heartbeat.HeartbeatProtocol;
import com.bridalio.fpb.session_control.StartUserSession;
import com.bridalio.fpb.session_control.UserSessionControlProtocol;
import com.bridalio.fpb.session_control.UserSessionType;
import com.bridalio.fpb.shared.CreditInfo;
import com.bridalio.fpb.shared.LimitsInfo;
import com.bridalio.fpb.shared.RechargingSummary;
import com.bridalio.fpb.shared.Shared;
import com.bridalio.fpb.shared.ValueWithGrade;
import com.bridalio.fpb.spm.closure.ClosureResult;
import com.bridalio.fpb.spm.closure.PerformClosureResponse;
import com.bridalio.fpb.spm.closure.SpmClosureProtocol;
import com.bridalio.fpb.spm.recharging.HeldIncomeProcessingInstruction;
import com.bridalio.fpb.spm.recharging.MoneyType;
import com.bridalio.fpb.spm.recharging.ProcessingInstruction;
import com.bridalio.fpb.spm.recharging.RefuseReason;
import com.bridalio.fpb.spm.recharging.SpmRechargingProtocol;
import com.bridalio.fpb.spm.recharging.configuration.CashDescriptor;
import com.bridalio.fpb.spm.recharging.configuration.CashItemState;
import com.bridalio.fpb.spm.recharging.configuration.CashSupportUpdateRequest;
import com.bridalio.fpb.spm.recharging.configuration.SpmRechargingConfigurationProtocol;
import com.bridalio.fpb.spm.recharging.offline.FinishOfflineRechargingSessionRequest;
import com.bridalio.fpb.spm.recharging.offline.OfflineRechargingSessionSummary;
import com.bridalio.fpb.spm.recharging.offline.SpmOfflineRechargingProtocol;
import com.bridalio.fpb.system.information.ConnectionType;
import com.bridalio.fpb.system.information.SystemInformationProtocol;
import com.bridalio.fpb.system.information.UserConnectionInfoRequest;
import com.bridalio.fpb.user.configuration.LanguageSelectStatus;
import com.bridalio.fpb.user.configuration.UserSessionConfigurationProtocol;
import com.bridalio.fpb.user.configuration.UserSessionParameters;
import com.bridalio.fpb.user.information.UserInfoResponse;
import com.bridalio.fpb.user.information.UserInformationProtocol;
import com.bridalio.fpb.user_authentication.UserAuthenticationMethod;
import com.bridalio.fpb.user_authentication.UserAuthenticationProtocol;
import com.bridalio.fpb.user_authentication.UserAuthenticationRequest;
import com.google.protobuf.ByteString;
import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.google.protobuf.ProtocolMessageEnum;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fpb.FpbOptions;

import org.junit.Test;

public class ProtocolsTest {

    /**
     * Descriptor file of each protocol. protocolOf and prototype search only this map, so a
     * protocol not registered here cannot be exercised by either test.
     */
    private static final Map<Protocol, Descriptors.FileDescriptor> FILES = new EnumMap<Protocol, Descriptors.FileDescriptor>(Protocol.class);
    /**
     * For each protocol, the message-option extension whose enum value is a message's number. Each
     * protocol file declares its own extension, so a number is always read with the option of the
     * message's own protocol.
     */
    private static final Map<Protocol, GeneratedMessage.GeneratedExtension<DescriptorProtos.MessageOptions, ? extends ProtocolMessageEnum>> NUMBERS =
            new EnumMap<Protocol, GeneratedMessage.GeneratedExtension<DescriptorProtos.MessageOptions, ? extends ProtocolMessageEnum>>(Protocol.class);

    /**
     * Registers one protocol in both maps at once, so FILES and NUMBERS always have the same keys.
     * Registering a protocol a second time would replace both of its entries.
     */
    private static void protocol(Protocol protocol, Descriptors.FileDescriptor file,
                                 GeneratedMessage.GeneratedExtension<DescriptorProtos.MessageOptions, ? extends ProtocolMessageEnum> number) {
        FILES.put(protocol, file);
        NUMBERS.put(protocol, number);
    }

    static {
        // Runs once at class initialization, so both maps are complete before any test or helper
        // reads them.
        protocol(Protocol.FPB_CONTROL, FpbControlProtocol.getDescriptor(), FpbControlProtocol.messageNumber);
        protocol(Protocol.DEVICE_AUTHENTICATION, DeviceAuthenticationProtocol.getDescriptor(), DeviceAuthenticationProtocol.messageNumber);
        protocol(Protocol.FEATURES_NEGOTIATION, FeaturesNegotiationProtocol.getDescriptor(), FeaturesNegotiationProtocol.messageNumber);
        protocol(Protocol.SYSTEM_INFORMATION, SystemInformationProtocol.getDescriptor(), SystemInformationProtocol.messageNumber);
        protocol(Protocol.USER_SESSION_CONTROL, UserSessionControlProtocol.getDescriptor(), UserSessionControlProtocol.messageNumber);
        protocol(Protocol.USER_AUTHENTICATION, UserAuthenticationProtocol.getDescriptor(), UserAuthenticationProtocol.messageNumber);
        protocol(Protocol.USER_INFORMATION, UserInformationProtocol.getDescriptor(), UserInformationProtocol.messageNumber);
        protocol(Protocol.SPM_RECHARGING, SpmRechargingProtocol.getDescriptor(), SpmRechargingProtocol.messageNumber);
        protocol(Protocol.SPM_RECHARGING_CONFIGURATION, SpmRechargingConfigurationProtocol.getDescriptor(), SpmRechargingConfigurationProtocol.messageNumber);
        protocol(Protocol.SPM_OFFLINE_RECHARGING, SpmOfflineRechargingProtocol.getDescriptor(), SpmOfflineRechargingProtocol.messageNumber);
        protocol(Protocol.DIGITAL_SIGNATURE, DigitalSignatureProtocol.getDescriptor(), DigitalSignatureProtocol.messageNumber);
        protocol(Protocol.SPM_CLOSURE, SpmClosureProtocol.getDescriptor(), SpmClosureProtocol.messageNumber);
        protocol(Protocol.TIME_SYNC, TimeSynchronizationProtocol.getDescriptor(), TimeSynchronizationProtocol.messageNumber);
        protocol(Protocol.USER_SESSION_CONFIGURATION, UserSessionConfigurationProtocol.getDescriptor(), UserSessionConfigurationProtocol.messageNumber);
        protocol(Protocol.HEARTBEAT, HeartbeatProtocol.getDescriptor(), HeartbeatProtocol.messageNumber);
    }

    @Test
    public void descriptorsNameBridalioPackagesAndEachMessageHasItsOwnNumber() {
        // The set collects the registered protocol files plus four shared files that have no
        // message numbers: the protocol enum, the header, the shared types and the embedded
        // framing. Only the naming rule is checked for those four.
        Set<Descriptors.FileDescriptor> files = new HashSet<Descriptors.FileDescriptor>(FILES.values());
        files.addAll(Arrays.asList(Protocols.getDescriptor(), FpbHeader.getDescriptor(), Shared.getDescriptor(), FpbEmbeddedProtocol.getDescriptor()));
        for (Descriptors.FileDescriptor file : files) {
            // The java_package option must equal "com.bridalio." followed by the proto package.
            // For example, proto package "fpb.heartbeat" needs java_package
            // "com.bridalio.fpb.heartbeat". The file name is the failure message.
            assertTrue(file.getName(), file.getOptions().getJavaPackage().equals("com.bridalio." + file.getPackage()));
        }
        // Of the four shared files, only the embedded framing is required to declare a protocol
        // revision.
        assertTrue(FpbEmbeddedProtocol.getDescriptor().getOptions().hasExtension(FpbOptions.protocolRevision));
        for (Map.Entry<Protocol, Descriptors.FileDescriptor> file : FILES.entrySet()) {
            DescriptorProtos.FileOptions options = file.getValue().getOptions();
            // Each protocol file needs both its current revision and its minimal supported
            // revision. The protocol's enum name is the failure message.
            assertTrue(file.getKey().name(), options.hasExtension(FpbOptions.protocolRevision) && options.hasExtension(FpbOptions.minimalSupportedRevision));
            // The set starts empty for each protocol, so two protocols may use the same number,
            // but no two messages of one protocol may.
            Set<Integer> numbers = new HashSet<Integer>();
            for (Descriptors.Descriptor message : file.getValue().getMessageTypes()) {
                if (message.getName().equals("CashDescriptor")) {
                    continue; // a structure of the configuration protocol, sent inside its messages only
                }
                // Set.add returns false for a number already seen, which fails with that message's
                // full name. A message without the number option fails earlier, inside
                // messageNumber.
                assertTrue(message.getFullName(), numbers.add(messageNumber(file.getKey(), message)));
            }
        }
    }

    @Test
    public void messageOfEachProtocolSurvivesFramingAndParsing() throws Exception {
        // A single value object is reused in several messages; its negative value and grade check
        // that signed fields keep their sign through serialization.
        ValueWithGrade value = ValueWithGrade.newBuilder().setValue(-1250).setGrade(-2).build();
        // The content to be signed is itself an embedded message turned into bytes, so one frame
        // nests inside a message of the digital signature protocol.
        Message signed = EmbeddedMessage.newBuilder().setProtocol(Protocol.HEARTBEAT).setMessageId(1).setPayload(ByteString.copyFromUtf8("x")).build();
        // One message per registered protocol, with many fields set, so that a field lost in
        // serialization breaks the equality check below. Timestamps such as 1L << 40 need more
        // than 32 bits, which checks that 64-bit fields are kept whole.
        List<Message> messages = Arrays.<Message>asList(
                MessageRejected.newBuilder().setRejectReason(RejectReason.DEVICE_BUSY).setMessage("busy").build(),
                Hello.newBuilder().setTerminalType(TerminalType.SPM).addSupportedAuthMethods(DeviceAuthMethod.SERIAL)
                        .setDeviceSerialNumber("SN-1").setDeviceFirmwareText("fw 2").setDeviceMacAddress("00:11").setHeartbeatTimeout(5000000L).build(),
                HiThere.newBuilder().setAuthMethod(DeviceAuthMethod.SERIAL).setHeartbeatTimeout(7000000L).build(),
                GetProtocolRevisionNumberResponse.newBuilder().setProtocolId(109).setProtocolSupported(true).setProtocolRevision(3).setMinimalSupportedRevision(2).build(),
                UserConnectionInfoRequest.newBuilder().setConnectionType(ConnectionType.CONNECTION_SSL).build(),
                StartUserSession.newBuilder().setSessionType(UserSessionType.SPM_SESSION).build(),
                UserAuthenticationRequest.newBuilder().setSessionId(7L).setMethod(UserAuthenticationMethod.CARD_AND_PIN).setPin("1234")
                        .setCardUin("04A1").setCardType("mifare")
                        .setCardFeatures(UserAuthenticationRequest.CardFeatures.newBuilder().setSupportDigitalSignature(true)).build(),
                UserInfoResponse.newBuilder().setSessionId(7L).setNameFull("Jane Roe").setName("Jane").setLoginName("jroe")
                        .setCredit(CreditInfo.newBuilder().setCurrencyIsoCode(978).setCredit(value).setCreditText("-12.50 EUR")).build(),
                HeldIncomeProcessingInstruction.newBuilder().setRechargingSessionId(9L).setSequenceId(3).setInstruction(ProcessingInstruction.REFUSE)
                        .setRefuseReason(RefuseReason.OVER_LIMIT).setLimits(LimitsInfo.newBuilder().setMaxLimit(value).setUpToLimit(value)).build(),
                CashSupportUpdateRequest.newBuilder().setRechargingSessionId(9L).addCashSupportState(CashDescriptor.newBuilder().setId(1)
                        .setCurrencyIsoCode(978).setValue(value).setState(CashItemState.REFUSE).setType(MoneyType.NOTE).setDescription("note")).build(),
                FinishOfflineRechargingSessionRequest.newBuilder().setRechargingSummary(RechargingSummary.newBuilder().setRechargingSessionId(9L)
                        .setCurrencyIsoCode(978).setTotalValue(value).setTotalItems(4)).setTimestamp(1L << 40)
                        .setResult(OfflineRechargingSessionSummary.WITH_ERRORS).setIncompleteCount(1).build(),
                DigitallySignedMessage.newBuilder().setEmbeddedMessage(signed.toByteString()).setSignatureAlgorithm(SignatureAlgorithm.SHA256_RSA_PKCS1_V1_5)
                        .setSignature(ByteString.copyFrom(new byte[]{1, 2, (byte) 0xff})).setCertVersion(2).build(),
                PerformClosureResponse.newBuilder().setResult(ClosureResult.ERROR).setFailMessage("failed").build(),
                SyncRequest.newBuilder().setSynchronizationMethod(SyncMethod.SET_TIME).setTimestamp(1L << 50).build(),
                UserSessionParameters.newBuilder().setSessionId(7L).setLanguage("cs_CZ").setLanguageStatus(LanguageSelectStatus.USER_SELECTED).build(),
                Heartbeat.newBuilder().setTimestamp(1L << 51).build());

        for (Message message : messages) {
            // The protocol is derived from the message's descriptor file rather than written by
            // hand, so the list above cannot pair a message with the wrong protocol.
            Protocol protocol = protocolOf(message);
            int messageId = messageNumber(protocol, message.getDescriptorForType());
            EmbeddedMessage embedded = EmbeddedMessage.newBuilder().setProtocol(protocol).setMessageId(messageId).setPayload(message.toByteString()).build();
            // The header gets the same protocol and number, and the payload length is the
            // message's serialized size. The test checks only that the header round-trips on its
            // own, not that it matches the embedded frame.
            Header header = Header.newBuilder().setProtocol(protocol).setMessageId(messageId).setPayloadLength(message.getSerializedSize())
                    .setMessageTag(MessageTag.NOTICE).setTicket(42).build();
            assertEquals(header, Header.parseFrom(header.toByteArray()));

            // Receiving side: only the framed bytes are used, and the message type is rebuilt from
            // the protocol and message id they carry.
            EmbeddedMessage received = EmbeddedMessage.parseFrom(embedded.toByteArray());
            Message prototype = prototype(received.getProtocol(), received.getMessageId());
            // The payload is merged into an empty builder of the type that was found. Protobuf
            // equality compares field values, so a match proves both the type lookup and the
            // payload bytes.
            assertEquals(message, prototype.newBuilderForType().mergeFrom(received.getPayload()).build());
        }
    }

    /**
     * Compares descriptor files by identity. Generated descriptors are static instances, so a
     * message's file is the same object as the one registered. A message whose file is not
     * registered fails with its full name.
     */
    private static Protocol protocolOf(Message message) {
        for (Map.Entry<Protocol, Descriptors.FileDescriptor> file : FILES.entrySet()) {
            if (file.getValue() == message.getDescriptorForType().getFile()) {
                return file.getKey();
            }
        }
        throw new AssertionError(message.getDescriptorForType().getFullName());
    }

    private static int messageNumber(Protocol protocol, Descriptors.Descriptor message) {
        // The assertion fails with the message name when the message lacks its protocol's number
        // option. The option holds an enum value, and that enum's protobuf number is the message
        // number.
        assertTrue(message.getFullName(), message.getOptions().hasExtension(NUMBERS.get(protocol)));
        ProtocolMessageEnum number = message.getOptions().getExtension(NUMBERS.get(protocol));
        return number.getNumber();
    }

    // finds the message class as 001's DefaultInstanceBuilderFactory does: by message_number, named after java_package
    private static Message prototype(Protocol protocol, int messageId) throws Exception {
        // Scans the protocol's message types in file order for the one whose number equals
        // messageId. The hasExtension check first skips messages without the option, such as
        // CashDescriptor, before messageNumber could fail on them.
        Descriptors.FileDescriptor file = FILES.get(protocol);
        for (Descriptors.Descriptor message : file.getMessageTypes()) {
            if (message.getOptions().hasExtension(NUMBERS.get(protocol)) && messageNumber(protocol, message) == messageId) {
                // The class name is java_package plus the message name. This finds the class only
                // when the generated classes are top-level rather than nested in an outer class;
                // otherwise Class.forName throws.
                Class<?> type = Class.forName(file.getOptions().getJavaPackage() + "." + message.getName());
                // getDefaultInstance is static, so it is invoked with a null target.
                return (Message) type.getMethod("getDefaultInstance").invoke(null);
            }
        }
        // Reached when no message of the protocol has that number; the failure names both the
        // protocol and the id.
        throw new AssertionError(protocol + " " + messageId);
    }
}
