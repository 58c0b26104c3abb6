/*
 * Holds one immutable hello record and converts it to and from the protocol buffer wire format.
 * The record carries a required terminal type, a list of supported authentication methods, three
 * optional text attributes and a heartbeat timeout. The nested Builder collects fields and
 * presence bits from setters or a parse loop, and buildPartial then copies them into a new
 * message, remapping the presence bits to the message's own layout. Every parse entry point
 * creates a builder, merges the input and finishes with buildParsed, which rejects a record
 * without a terminal type. The message caches its initialization check and its serialized size,
 * and the text fields are held as either String or ByteString and converted lazily on first
 * access.
 */
package com.bridalio.fpb.device.authentication;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Only Builder can set fields, and once built they are not reassigned apart from the lazy
 * String/ByteString caching, which is what lets the memoized size and initialization results stay
 * valid.
 */
public final class Hello extends
        GeneratedMessage
        implements HelloOrBuilder {
    // Use Hello.newBuilder() to construct.
    private Hello(Hello.Builder builder) {
        // Field values are not taken from the builder here; buildPartial assigns each one right
        // after this constructor returns.
        super(builder);
    }

    /**
     * Used only for the default instance; it leaves fields unset so the static block can fill them
     * through initFields.
     */
    private Hello(boolean noInit) {
    }

    /**
     * Shared empty message; Builder.mergeFrom compares against it by identity to skip work.
     */
    private static final Hello defaultInstance;

    public static Hello getDefaultInstance() {
        return defaultInstance;
    }

    public Hello getDefaultInstanceForType() {
        return defaultInstance;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return DeviceAuthenticationProtocol.internal_static_fpb_device_authentication_Hello_descriptor;
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return DeviceAuthenticationProtocol.internal_static_fpb_device_authentication_Hello_fieldAccessorTable;
    }

    /**
     * Message presence bits: 0x1 terminal type, 0x2 serial number, 0x4 firmware text, 0x8 MAC
     * address, 0x10 heartbeat timeout. The repeated field has no bit, so this layout differs from
     * the Builder's, and buildPartial translates between them.
     */
    private int bitField0_;
    // required enum terminal_type = 1;
    public static final int TERMINAL_TYPE_FIELD_NUMBER = 1;
    private TerminalType terminalType_;

    public boolean hasTerminalType() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }

    public TerminalType getTerminalType() {
        return terminalType_;
    }

    // repeated enum supported_auth_methods = 2;
    public static final int SUPPORTED_AUTH_METHODS_FIELD_NUMBER = 2;
    /**
     * In a built message this list is either the empty list or a list wrapped as unmodifiable by
     * buildPartial, so returning it directly does not let callers change the message.
     */
    private List<DeviceAuthMethod> supportedAuthMethods_;

    public List<DeviceAuthMethod> getSupportedAuthMethodsList() {
        return supportedAuthMethods_;
    }

    public int getSupportedAuthMethodsCount() {
        return supportedAuthMethods_.size();
    }

    public DeviceAuthMethod getSupportedAuthMethods(int index) {
        return supportedAuthMethods_.get(index);
    }

    // optional string device_serial_number = 3;
    public static final int DEVICE_SERIAL_NUMBER_FIELD_NUMBER = 3;
    /**
     * Holds a String (from initFields or cached by the getter) or a ByteString (raw bytes handed
     * over by a builder that parsed them); the two methods below convert between the forms on
     * demand.
     */
    private Object deviceSerialNumber_;

    public boolean hasDeviceSerialNumber() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
    }

    /**
     * Decodes the stored bytes as UTF-8 on each call and caches the String only when the bytes are
     * valid UTF-8; invalid input keeps the original bytes, so writeTo still emits exactly what was
     * parsed.
     */
    public String getDeviceSerialNumber() {
        Object ref = deviceSerialNumber_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
                deviceSerialNumber_ = s;
            }
            return s;
        }
    }

    /**
     * Used by writeTo and getSerializedSize; it encodes a String once and keeps the ByteString, so
     * later size and write passes reuse it.
     */
    private ByteString getDeviceSerialNumberBytes() {
        Object ref = deviceSerialNumber_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            deviceSerialNumber_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    // optional string device_firmware_text = 4;
    public static final int DEVICE_FIRMWARE_TEXT_FIELD_NUMBER = 4;
    /**
     * Same String/ByteString scheme as the serial number, with presence bit 0x4.
     */
    private Object deviceFirmwareText_;

    public boolean hasDeviceFirmwareText() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
    }

    /**
     * Caches the decoded String only when the bytes are valid UTF-8, as for the serial number.
     */
    public String getDeviceFirmwareText() {
        Object ref = deviceFirmwareText_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
                deviceFirmwareText_ = s;
            }
            return s;
        }
    }

    /**
     * Encodes once and keeps the bytes for the size and write passes.
     */
    private ByteString getDeviceFirmwareTextBytes() {
        Object ref = deviceFirmwareText_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            deviceFirmwareText_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    // optional string device_mac_address = 5;
    public static final int DEVICE_MAC_ADDRESS_FIELD_NUMBER = 5;
    /**
     * Same String/ByteString scheme as the serial number, with presence bit 0x8.
     */
    private Object deviceMacAddress_;

    public boolean hasDeviceMacAddress() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
    }

    /**
     * Caches the decoded String only when the bytes are valid UTF-8, as for the serial number.
     */
    public String getDeviceMacAddress() {
        Object ref = deviceMacAddress_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
                deviceMacAddress_ = s;
            }
            return s;
        }
    }

    /**
     * Encodes once and keeps the bytes for the size and write passes.
     */
    private ByteString getDeviceMacAddressBytes() {
        Object ref = deviceMacAddress_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            deviceMacAddress_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    // optional int64 heartbeat_timeout = 6 [default = 300000000];
    public static final int HEARTBEAT_TIMEOUT_FIELD_NUMBER = 6;
    /**
     * Defaults to 300000000 when the field is absent; hasHeartbeatTimeout tells an explicit value
     * apart from that default.
     */
    private long heartbeatTimeout_;

    public boolean hasHeartbeatTimeout() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
    }

    public long getHeartbeatTimeout() {
        return heartbeatTimeout_;
    }

    /**
     * Runs only for the default instance; built messages get every field from buildPartial, whose
     * builder starts from these same defaults.
     */
    private void initFields() {
        terminalType_ = TerminalType.SPM;
        supportedAuthMethods_ = Collections.emptyList();
        deviceSerialNumber_ = "";
        deviceFirmwareText_ = "";
        deviceMacAddress_ = "";
        heartbeatTimeout_ = 300000000L;
    }

    /**
     * Three states: -1 not yet checked, 0 a required field is missing, 1 complete.
     */
    private byte memoizedIsInitialized = -1;

    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1)
            return isInitialized == 1;

        // terminal_type is the only required field, so its presence bit alone decides the result.
        if (!hasTerminalType()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Called for its side effect of filling memoizedSerializedSize; the returned value is not
        // needed here.
        getSerializedSize();
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            output.writeEnum(1, terminalType_.getNumber());
        }
        // The repeated enum is written unpacked, one tag and varint per element in list order,
        // duplicates included.
        for (int i = 0; i < supportedAuthMethods_.size(); i++) {
            output.writeEnum(2, supportedAuthMethods_.get(i).getNumber());
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            output.writeBytes(3, getDeviceSerialNumberBytes());
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
            output.writeBytes(4, getDeviceFirmwareTextBytes());
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
            output.writeBytes(5, getDeviceMacAddressBytes());
        }
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
            output.writeInt64(6, heartbeatTimeout_);
        }
        // Unknown fields go out last, including enum numbers the parser could not match, so a
        // parse-then-write round trip keeps them.
        getUnknownFields().writeTo(output);
    }

    /**
     * -1 means not yet computed; once set, the value is reused on every later call.
     */
    private int memoizedSerializedSize = -1;

    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1)
            return size;

        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            size += CodedOutputStream.computeEnumSize(1, terminalType_.getNumber());
        }
        {
            // Each element costs its varint plus one tag byte, because field 2 with wire type 0
            // encodes as tag 16, which fits in one byte. For example, two methods whose numbers
            // are below 128 give dataSize 2 plus 2 tag bytes, 4 in total, while an empty list adds
            // nothing.
            int dataSize = 0;
            for (int i = 0; i < supportedAuthMethods_.size(); i++) {
                dataSize += CodedOutputStream.computeEnumSizeNoTag(supportedAuthMethods_.get(i).getNumber());
            }
            size += dataSize;
            size += 1 * supportedAuthMethods_.size();
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            size += CodedOutputStream.computeBytesSize(3, getDeviceSerialNumberBytes());
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
            size += CodedOutputStream.computeBytesSize(4, getDeviceFirmwareTextBytes());
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
            size += CodedOutputStream.computeBytesSize(5, getDeviceMacAddressBytes());
        }
        // When present, the default 300000000 lies between 2^28 and 2^35, so it takes a 5-byte
        // varint plus a 1-byte tag, 6 bytes in all.
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
            size += CodedOutputStream.computeInt64Size(6, heartbeatTimeout_);
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    private static final long serialVersionUID = 0L;

    /**
     * Java serialization writes whatever replacement object the superclass produces instead of
     * this class's fields.
     */
    @Override
    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    /**
     * Every parseFrom overload takes the same path: a fresh builder, mergeFrom on the input, then
     * buildParsed, so a missing terminal type surfaces as InvalidProtocolBufferException rather
     * than an unchecked exception.
     */
    public static Hello parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return ((Hello.Builder) newBuilder().mergeFrom(data)).buildParsed();
    }

    public static Hello parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return ((Hello.Builder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
    }

    public static Hello parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return ((Hello.Builder) newBuilder().mergeFrom(data)).buildParsed();
    }

    public static Hello parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return ((Hello.Builder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
    }

    public static Hello parseFrom(InputStream input)
            throws IOException {
        return ((Hello.Builder) newBuilder().mergeFrom(input)).buildParsed();
    }

    public static Hello parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return ((Hello.Builder) newBuilder().mergeFrom(input, extensionRegistry))
                .buildParsed();
    }

    /**
     * Reads a length prefix and then that many bytes, so several records can share one stream;
     * returns null when mergeDelimitedFrom returns false, which the library does when the stream
     * ends before a record starts.
     */
    public static Hello parseDelimitedFrom(InputStream input)
            throws IOException {
        Hello.Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input)) {
            return builder.buildParsed();
        } else {
            return null;
        }
    }

    public static Hello parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        Hello.Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
            return builder.buildParsed();
        } else {
            return null;
        }
    }

    public static Hello parseFrom(
            CodedInputStream input)
            throws IOException {
        return ((Hello.Builder) newBuilder().mergeFrom(input)).buildParsed();
    }

    public static Hello parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        // No cast is needed here because this mergeFrom overload is declared on Builder itself and
        // already returns Hello.Builder.
        return newBuilder().mergeFrom(input, extensionRegistry)
                .buildParsed();
    }

    /**
     * A new builder starts from its field initializers, which match initFields, with every
     * presence bit clear.
     */
    public static Hello.Builder newBuilder() {
        return Hello.Builder.create();
    }

    public Hello.Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Copies every present field of prototype, appends its method list and merges its unknown
     * fields into a new builder.
     */
    public static Hello.Builder newBuilder(Hello prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public Hello.Builder toBuilder() {
        return newBuilder(this);
    }

    /**
     * The library uses this when the message sits inside another builder; the parent is passed to
     * the superclass, which it notifies through onChanged.
     */
    @Override
    protected Hello.Builder newBuilderForType(
            BuilderParent parent) {
        Hello.Builder builder = new Hello.Builder(parent);
        return builder;
    }

    /**
     * Builder presence bits: 0x1 terminal type, 0x2 meaning the supported-methods list is this
     * builder's own ArrayList, 0x4 serial number, 0x8 firmware text, 0x10 MAC address, 0x20
     * heartbeat timeout.
     */
    public static final class Builder extends
            GeneratedMessage.Builder<Hello.Builder>
            implements HelloOrBuilder {
        public static final Descriptors.Descriptor getDescriptor() {
            return DeviceAuthenticationProtocol.internal_static_fpb_device_authentication_Hello_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return DeviceAuthenticationProtocol.internal_static_fpb_device_authentication_Hello_fieldAccessorTable;
        }

        // Construct using Hello.newBuilder()
        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (Hello.alwaysUseFieldBuilders) {
            }
        }

        private static Hello.Builder create() {
            return new Hello.Builder();
        }

        /**
         * Each default is paired with clearing the matching builder bit; clearing 0x2 makes the
         * next list change copy the shared empty list instead of writing into it.
         */
        public Hello.Builder clear() {
            super.clear();
            terminalType_ = TerminalType.SPM;
            bitField0_ = (bitField0_ & ~0x00000001);
            supportedAuthMethods_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000002);
            deviceSerialNumber_ = "";
            bitField0_ = (bitField0_ & ~0x00000004);
            deviceFirmwareText_ = "";
            bitField0_ = (bitField0_ & ~0x00000008);
            deviceMacAddress_ = "";
            bitField0_ = (bitField0_ & ~0x00000010);
            heartbeatTimeout_ = 300000000L;
            bitField0_ = (bitField0_ & ~0x00000020);
            return this;
        }

        /**
         * Builds a partial message and merges it into a fresh builder; buildPartial also hands its
         * list to the message, so both builders copy before their next list change.
         */
        public Hello.Builder clone() {
            return create().mergeFrom(buildPartial());
        }

        public Descriptors.Descriptor getDescriptorForType() {
            return Hello.getDescriptor();
        }

        public Hello getDefaultInstanceForType() {
            return Hello.getDefaultInstance();
        }

        /**
         * Throws the unchecked uninitialized-message exception when the terminal type was never
         * set; buildPartial skips this check.
         */
        public Hello build() {
            Hello result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Parse counterpart of build: it runs the same check but converts the failure into a
         * checked protocol error for the parseFrom callers.
         */
        private Hello buildParsed()
                throws InvalidProtocolBufferException {
            Hello result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(
                        result).asInvalidProtocolBufferException();
            }
            return result;
        }

        /**
         * Copies each field into a new message and shifts the presence bits from builder layout to
         * message layout. For example, builder 0x20 (heartbeat) becomes message 0x10 and builder
         * 0x4 (serial) becomes 0x2, while builder bit 0x2 is not carried over.
         */
        public Hello buildPartial() {
            Hello result = new Hello(this);
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                to_bitField0_ |= 0x00000001;
            }
            result.terminalType_ = terminalType_;
            // Wraps the list as unmodifiable and clears the ownership bit, so message and builder
            // share one list and the next builder change makes its own copy instead of altering
            // the built message.
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                supportedAuthMethods_ = Collections.unmodifiableList(supportedAuthMethods_);
                bitField0_ = (bitField0_ & ~0x00000002);
            }
            result.supportedAuthMethods_ = supportedAuthMethods_;
            if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                to_bitField0_ |= 0x00000002;
            }
            result.deviceSerialNumber_ = deviceSerialNumber_;
            if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                to_bitField0_ |= 0x00000004;
            }
            result.deviceFirmwareText_ = deviceFirmwareText_;
            if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                to_bitField0_ |= 0x00000008;
            }
            result.deviceMacAddress_ = deviceMacAddress_;
            if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                to_bitField0_ |= 0x00000010;
            }
            result.heartbeatTimeout_ = heartbeatTimeout_;
            result.bitField0_ = to_bitField0_;
            onBuilt();
            return result;
        }

        /**
         * Messages of any other type go to the library's field-by-field merge.
         */
        public Hello.Builder mergeFrom(Message other) {
            if (other instanceof Hello) {
                return mergeFrom((Hello) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Present singular fields in other overwrite this builder's values, supported methods are
         * appended with duplicates kept, and unknown fields are merged. The identity check returns
         * early for the default instance.
         */
        public Hello.Builder mergeFrom(Hello other) {
            if (other == Hello.getDefaultInstance())
                return this;
            if (other.hasTerminalType()) {
                setTerminalType(other.getTerminalType());
            }
            if (!other.supportedAuthMethods_.isEmpty()) {
                // When this list is empty, the other message's unmodifiable list is taken by
                // reference and the ownership bit is cleared, so the next add copies it first;
                // otherwise the elements are appended to this builder's own copy.
                if (supportedAuthMethods_.isEmpty()) {
                    supportedAuthMethods_ = other.supportedAuthMethods_;
                    bitField0_ = (bitField0_ & ~0x00000002);
                } else {
                    ensureSupportedAuthMethodsIsMutable();
                    supportedAuthMethods_.addAll(other.supportedAuthMethods_);
                }
                onChanged();
            }
            if (other.hasDeviceSerialNumber()) {
                setDeviceSerialNumber(other.getDeviceSerialNumber());
            }
            if (other.hasDeviceFirmwareText()) {
                setDeviceFirmwareText(other.getDeviceFirmwareText());
            }
            if (other.hasDeviceMacAddress()) {
                setDeviceMacAddress(other.getDeviceMacAddress());
            }
            if (other.hasHeartbeatTimeout()) {
                setHeartbeatTimeout(other.getHeartbeatTimeout());
            }
            this.mergeUnknownFields(other.getUnknownFields());
            return this;
        }

        /**
         * Not memoized, unlike the message's check, because a builder can still change.
         */
        public final boolean isInitialized() {
            if (!hasTerminalType()) {

                return false;
            }
            return true;
        }

        public Hello.Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // Starts from the unknown fields already held, so repeated merges accumulate them.
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(
                    this.getUnknownFields());
            while (true) {
                // A tag is the field number shifted left by 3 and OR'd with the wire type: 8 is
                // field 1 varint, 16 field 2 varint, 18 field 2 length-delimited, 26, 34 and 42
                // fields 3 to 5 length-delimited, and 48 field 6 varint. A tag of 0 means the
                // input has ended.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        this.setUnknownFields(unknownFields.build());
                        onChanged();
                        return this;
                    // Unrecognized tags go to the unknown set; a false return means an end-group
                    // tag, which also ends this message.
                    default: {
                        if (!parseUnknownField(input, unknownFields,
                                extensionRegistry, tag)) {
                            this.setUnknownFields(unknownFields.build());
                            onChanged();
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        // An enum number with no TerminalType constant is kept as an unknown
                        // varint under field 1 and leaves the presence bit clear, so the result
                        // can still fail the required check.
                        int rawValue = input.readEnum();
                        TerminalType value = TerminalType.valueOf(rawValue);
                        if (value == null) {
                            unknownFields.mergeVarintField(1, rawValue);
                        } else {
                            bitField0_ |= 0x00000001;
                            terminalType_ = value;
                        }
                        break;
                    }
                    case 16: {
                        int rawValue = input.readEnum();
                        // Unknown method numbers are kept under field 2 in the unknown set; known
                        // ones are appended in wire order.
                        DeviceAuthMethod value = DeviceAuthMethod.valueOf(rawValue);
                        if (value == null) {
                            unknownFields.mergeVarintField(2, rawValue);
                        } else {
                            addSupportedAuthMethods(value);
                        }
                        break;
                    }
                    case 18: {
                        // Packed form of the same field: a length prefix, then consecutive
                        // varints. pushLimit confines reading to that span and popLimit restores
                        // the outer limit, so packed and unpacked runs can be mixed in one input.
                        int length = input.readRawVarint32();
                        int oldLimit = input.pushLimit(length);
                        while (input.getBytesUntilLimit() > 0) {
                            int rawValue = input.readEnum();
                            DeviceAuthMethod value = DeviceAuthMethod.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(2, rawValue);
                            } else {
                                addSupportedAuthMethods(value);
                            }
                        }
                        input.popLimit(oldLimit);
                        break;
                    }
                    case 26: {
                        // The raw bytes are stored without a UTF-8 check; decoding happens later
                        // in the getters.
                        bitField0_ |= 0x00000004;
                        deviceSerialNumber_ = input.readBytes();
                        break;
                    }
                    case 34: {
                        bitField0_ |= 0x00000008;
                        deviceFirmwareText_ = input.readBytes();
                        break;
                    }
                    case 42: {
                        bitField0_ |= 0x00000010;
                        deviceMacAddress_ = input.readBytes();
                        break;
                    }
                    case 48: {
                        // Builder bit 0x20; any 64-bit value is accepted without a range check.
                        bitField0_ |= 0x00000020;
                        heartbeatTimeout_ = input.readInt64();
                        break;
                    }
                }
            }
        }

        private int bitField0_;
        // required enum terminal_type = 1;
        private TerminalType terminalType_ = TerminalType.SPM;

        public boolean hasTerminalType() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        public TerminalType getTerminalType() {
            return terminalType_;
        }

        /**
         * Rejecting null keeps buildPartial from ever copying a null enum into a message.
         */
        public Hello.Builder setTerminalType(TerminalType value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000001;
            terminalType_ = value;
            onChanged();
            return this;
        }

        /**
         * Resets to SPM, the same default initFields gives the message.
         */
        public Hello.Builder clearTerminalType() {
            bitField0_ = (bitField0_ & ~0x00000001);
            terminalType_ = TerminalType.SPM;
            onChanged();
            return this;
        }

        // repeated enum supported_auth_methods = 2;
        private List<DeviceAuthMethod> supportedAuthMethods_ = Collections.emptyList();

        /**
         * Copy-on-write guard: when bit 0x2 is clear, the list may be the shared empty list or one
         * owned by a built message, so it is copied into a new ArrayList before the first change.
         */
        private void ensureSupportedAuthMethodsIsMutable() {
            if (!((bitField0_ & 0x00000002) == 0x00000002)) {
                supportedAuthMethods_ = new ArrayList<DeviceAuthMethod>(
                        supportedAuthMethods_);
                bitField0_ |= 0x00000002;
            }
        }

        /**
         * Returns a read-only wrapper so callers cannot change the list without going through the
         * ownership guard.
         */
        public List<DeviceAuthMethod> getSupportedAuthMethodsList() {
            return Collections.unmodifiableList(supportedAuthMethods_);
        }

        public int getSupportedAuthMethodsCount() {
            return supportedAuthMethods_.size();
        }

        public DeviceAuthMethod getSupportedAuthMethods(int index) {
            return supportedAuthMethods_.get(index);
        }

        /**
         * The index must be below the current count, or List.set throws IndexOutOfBoundsException.
         */
        public Hello.Builder setSupportedAuthMethods(
                int index, DeviceAuthMethod value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureSupportedAuthMethodsIsMutable();
            supportedAuthMethods_.set(index, value);
            onChanged();
            return this;
        }

        public Hello.Builder addSupportedAuthMethods(DeviceAuthMethod value) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureSupportedAuthMethodsIsMutable();
            supportedAuthMethods_.add(value);
            onChanged();
            return this;
        }

        /**
         * Takes ownership of the list first, then appends the values in iteration order through
         * the inherited helper.
         */
        public Hello.Builder addAllSupportedAuthMethods(
                Iterable<? extends DeviceAuthMethod> values) {
            ensureSupportedAuthMethodsIsMutable();
            super.addAll(values, supportedAuthMethods_);
            onChanged();
            return this;
        }

        /**
         * Goes back to the shared empty list and clears bit 0x2, so a later add copies it.
         */
        public Hello.Builder clearSupportedAuthMethods() {
            supportedAuthMethods_ = Collections.emptyList();
            bitField0_ = (bitField0_ & ~0x00000002);
            onChanged();
            return this;
        }

        // optional string device_serial_number = 3;
        private Object deviceSerialNumber_ = "";

        public boolean hasDeviceSerialNumber() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        /**
         * Unlike the message getter, this caches the decoded String whether or not the bytes were
         * valid UTF-8, so afterwards the builder holds text rather than the parsed bytes.
         */
        public String getDeviceSerialNumber() {
            Object ref = deviceSerialNumber_;
            if (!(ref instanceof String)) {
                String s = ((ByteString) ref).toStringUtf8();
                deviceSerialNumber_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public Hello.Builder setDeviceSerialNumber(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000004;
            deviceSerialNumber_ = value;
            onChanged();
            return this;
        }

        /**
         * Takes the default instance's value, which initFields set to the empty string, and clears
         * bit 0x4 so the field is not written.
         */
        public Hello.Builder clearDeviceSerialNumber() {
            bitField0_ = (bitField0_ & ~0x00000004);
            deviceSerialNumber_ = getDefaultInstance().getDeviceSerialNumber();
            onChanged();
            return this;
        }

        /**
         * Package-level raw-bytes setter: it stores the ByteString as given for the getters to
         * decode later.
         */
        void setDeviceSerialNumber(ByteString value) {
            bitField0_ |= 0x00000004;
            deviceSerialNumber_ = value;
            onChanged();
        }

        // optional string device_firmware_text = 4;
        private Object deviceFirmwareText_ = "";

        public boolean hasDeviceFirmwareText() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }

        /**
         * Caches the decoded String whatever the bytes' validity, as for the serial number.
         */
        public String getDeviceFirmwareText() {
            Object ref = deviceFirmwareText_;
            if (!(ref instanceof String)) {
                String s = ((ByteString) ref).toStringUtf8();
                deviceFirmwareText_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public Hello.Builder setDeviceFirmwareText(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000008;
            deviceFirmwareText_ = value;
            onChanged();
            return this;
        }

        /**
         * Restores the default instance's empty string and clears bit 0x8.
         */
        public Hello.Builder clearDeviceFirmwareText() {
            bitField0_ = (bitField0_ & ~0x00000008);
            deviceFirmwareText_ = getDefaultInstance().getDeviceFirmwareText();
            onChanged();
            return this;
        }

        void setDeviceFirmwareText(ByteString value) {
            bitField0_ |= 0x00000008;
            deviceFirmwareText_ = value;
            onChanged();
        }

        // optional string device_mac_address = 5;
        private Object deviceMacAddress_ = "";

        public boolean hasDeviceMacAddress() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }

        /**
         * Caches the decoded String whatever the bytes' validity, as for the serial number.
         */
        public String getDeviceMacAddress() {
            Object ref = deviceMacAddress_;
            if (!(ref instanceof String)) {
                String s = ((ByteString) ref).toStringUtf8();
                deviceMacAddress_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public Hello.Builder setDeviceMacAddress(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000010;
            deviceMacAddress_ = value;
            onChanged();
            return this;
        }

        /**
         * Restores the default instance's empty string and clears bit 0x10.
         */
        public Hello.Builder clearDeviceMacAddress() {
            bitField0_ = (bitField0_ & ~0x00000010);
            deviceMacAddress_ = getDefaultInstance().getDeviceMacAddress();
            onChanged();
            return this;
        }

        void setDeviceMacAddress(ByteString value) {
            bitField0_ |= 0x00000010;
            deviceMacAddress_ = value;
            onChanged();
        }

        // optional int64 heartbeat_timeout = 6 [default = 300000000];
        private long heartbeatTimeout_ = 300000000L;

        public boolean hasHeartbeatTimeout() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }

        public long getHeartbeatTimeout() {
            return heartbeatTimeout_;
        }

        /**
         * Any long is accepted, and bit 0x20 marks it present even when it equals the default, so
         * it is still serialized.
         */
        public Hello.Builder setHeartbeatTimeout(long value) {
            bitField0_ |= 0x00000020;
            heartbeatTimeout_ = value;
            onChanged();
            return this;
        }

        /**
         * Restores 300000000 and clears the bit, so writeTo leaves the field out.
         */
        public Hello.Builder clearHeartbeatTimeout() {
            bitField0_ = (bitField0_ & ~0x00000020);
            heartbeatTimeout_ = 300000000L;
            onChanged();
            return this;
        }
    }

    static {
        // Built once at class load. initFields supplies the defaults but no presence bit is set,
        // so the default instance reports isInitialized false and serializes to no fields.
        defaultInstance = new Hello(true);
        defaultInstance.initFields();
    }
}
