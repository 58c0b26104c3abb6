/*
 * An immutable protocol-buffer message with three required fields, a Protocol enum as field 1, an
 * unsigned 32-bit message id as field 2 and a byte payload as field 3, paired with a mutable
 * Builder that fills them. Each field's presence is one bit of bitField0_ (1, 2, 4); the Builder
 * copies its bits and values into a new message in buildPartial, and build or buildParsed reject
 * the result unless all three bits are set. Every static parse method routes input through
 * Builder.mergeFrom and then buildParsed. Serialization writes only fields whose bit is set, then
 * any unknown fields kept from parsing.
 */
package com.bridalio.fpb.embedded;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;
import com.bridalio.fpb.Protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

public final class EmbeddedMessage extends GeneratedMessage implements EmbeddedMessageOrBuilder {

    /**
     * Shared empty instance made through the no-init constructor: its bitField0_ stays 0, so every
     * has-method reports false, and the static block below gives its fields default values.
     * Builder.mergeFrom skips it by identity.
     */
    private static final EmbeddedMessage defaultInstance = new EmbeddedMessage(true);

    static {
        defaultInstance.initFields();
    }

    /**
     * The superclass takes the builder's unknown fields; the field values and presence bits are
     * copied in afterwards by Builder.buildPartial.
     */
    private EmbeddedMessage(final Builder builder) {
        super(builder);
    }

    /**
     * Leaves every field null until initFields runs; the only caller is the default instance
     * above.
     */
    private EmbeddedMessage(final boolean noInit) {
    }

    public static EmbeddedMessage getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public EmbeddedMessage getDefaultInstanceForType() {
        return defaultInstance;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return FpbEmbeddedProtocol.internal_static_fpb_embedded_EmbeddedMessage_descriptor;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return FpbEmbeddedProtocol.internal_static_fpb_embedded_EmbeddedMessage_fieldAccessorTable;
    }

    /**
     * Presence bits: 1 for protocol, 2 for message id, 4 for payload. A message with protocol and
     * payload set but no id holds 5 here.
     */
    private int bitField0_;
    public static final int PROTOCOL_FIELD_NUMBER = 1;
    private Protocol protocol_;

    @Override
    public boolean hasProtocol() {
        return ((bitField0_ & 1) == 1);
    }

    @Override
    public Protocol getProtocol() {
        // Returns the stored value even when hasProtocol is false; in that case it is the default
        // FPB_CONTROL.
        return protocol_;
    }
    public static final int MESSAGE_ID_FIELD_NUMBER = 2;
    private int messageId_;

    /**
     * <code>required uint32 message_id = 2;</code>
     */
    @Override
    public boolean hasMessageId() {
        return ((bitField0_ & 2) == 2);
    }

    /**
     * <code>required uint32 message_id = 2;</code>
     */
    @Override
    public int getMessageId() {
        return messageId_;
    }
    public static final int PAYLOAD_FIELD_NUMBER = 3;
    private ByteString payload_;

    /**
     * <code>required bytes payload = 3;</code>
     */
    @Override
    public boolean hasPayload() {
        return ((bitField0_ & 4) == 4);
    }

    /**
     * <code>required bytes payload = 3;</code>
     */
    @Override
    public ByteString getPayload() {
        return payload_;
    }

    /**
     * Sets default values without setting any presence bit, so the default instance reports all
     * three fields absent and fails isInitialized.
     */
    private void initFields() {
        protocol_ = Protocol.FPB_CONTROL;
        messageId_ = 0;
        payload_ = ByteString.EMPTY;
    }
    /**
     * Cached result of isInitialized: -1 not yet computed, 0 false, 1 true. The cache holds
     * because nothing in the class changes a message's fields after buildPartial returns it.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) {
            return isInitialized == 1;
        }

        // Checks the required bits in field order; the first missing one caches 0 and returns
        // false.
        if (!hasProtocol()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (!hasMessageId()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (!hasPayload()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(final CodedOutputStream output) throws IOException {
        // Computes and caches the size before writing; the returned value is not used here.
        getSerializedSize();
        if (((bitField0_ & 1) == 1)) {
            // The enum goes out as its numeric value in a varint under field 1.
            output.writeEnum(1, protocol_.getNumber());
        }
        if (((bitField0_ & 2) == 2)) {
            output.writeUInt32(2, messageId_);
        }
        if (((bitField0_ & 4) == 4)) {
            output.writeBytes(3, payload_);
        }
        getUnknownFields().writeTo(output);
    }

    /**
     * -1 means the size has not been computed yet.
     */
    private int memoizedSerializedSize = -1;

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (((bitField0_ & 1) == 1)) {
            // Each field costs its tag byte plus its encoding: a message id of 300 adds 1 + 2 = 3
            // bytes, and a 5-byte payload adds 1 tag + 1 length + 5 = 7 bytes.
            size += CodedOutputStream.computeEnumSize(1, protocol_.getNumber());
        }
        if (((bitField0_ & 2) == 2)) {
            size += CodedOutputStream.computeUInt32Size(2, messageId_);
        }
        if (((bitField0_ & 4) == 4)) {
            size += CodedOutputStream.computeBytesSize(3, payload_);
        }
        // Unknown fields are counted so that re-serializing a parsed message keeps them.
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }
    private static final long serialVersionUID = 0L;

    @Override
    protected Object writeReplace()
            throws ObjectStreamException {
        // Java serialization is handed to the superclass's replacement object.
        return super.writeReplace();
    }

    public static EmbeddedMessage parseFrom(final ByteString data)
            throws InvalidProtocolBufferException {
        // buildParsed turns a missing required field into an InvalidProtocolBufferException
        // instead of returning a partial message.
        return newBuilder().mergeFrom(data).buildParsed();
    }

    public static EmbeddedMessage parseFrom(
            final ByteString data,
            final ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, extensionRegistry)
                .buildParsed();
    }

    public static EmbeddedMessage parseFrom(final byte[] data)
            throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
    }

    public static EmbeddedMessage parseFrom(
            final byte[] data,
            final ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, extensionRegistry)
                .buildParsed();
    }

    public static EmbeddedMessage parseFrom(final InputStream input)
            throws IOException {
        return newBuilder().mergeFrom(input).buildParsed();
    }

    public static EmbeddedMessage parseFrom(
            final InputStream input,
            final ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return newBuilder().mergeFrom(input, extensionRegistry)
                .buildParsed();
    }

    /**
     * Reads a varint length prefix, then that many bytes; returns null when mergeDelimitedFrom
     * reports the stream ended before any message began.
     */
    public static EmbeddedMessage parseDelimitedFrom(final InputStream input)
            throws IOException {
        final Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input)) {
            return builder.buildParsed();
        } else {
            return null;
        }
    }

    public static EmbeddedMessage parseDelimitedFrom(
            final InputStream input,
            final ExtensionRegistryLite extensionRegistry)
            throws IOException {
        final Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
            return builder.buildParsed();
        } else {
            return null;
        }
    }

    public static EmbeddedMessage parseFrom(final CodedInputStream input)
            throws IOException {
        return newBuilder().mergeFrom(input).buildParsed();
    }

    public static EmbeddedMessage parseFrom(
            final CodedInputStream input,
            final ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return newBuilder().mergeFrom(input, extensionRegistry)
                .buildParsed();
    }

    public static Builder newBuilder() {
        return Builder.create();
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Copies only the prototype's fields whose bits are set, plus its unknown fields.
     */
    public static Builder newBuilder(EmbeddedMessage prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        return newBuilder(this);
    }

    @Override
    protected Builder newBuilderForType(BuilderParent parent) {
        // A builder with a parent reports its changes to that parent through onChanged.
        final Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Mutable counterpart of the message; its presence bits and defaults follow the same layout as
     * the message's.
     */
    public static final class Builder
            extends GeneratedMessage.Builder<Builder>
            implements EmbeddedMessageOrBuilder {
        private int bitField0_;

        public static final Descriptors.Descriptor
        getDescriptor() {
            return FpbEmbeddedProtocol.internal_static_fpb_embedded_EmbeddedMessage_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return FpbEmbeddedProtocol.internal_static_fpb_embedded_EmbeddedMessage_fieldAccessorTable;
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        /**
         * The body is empty: no field here is itself a message, so there are no nested field
         * builders to create.
         */
        private void maybeForceBuilderInitialization() {
            if (EmbeddedMessage.alwaysUseFieldBuilders) {
            }
        }

        private static Builder create() {
            return new Builder();
        }

        @Override
        public Builder clear() {
            // Each field is reset to its default and its presence bit cleared, so has-methods
            // return false afterwards.
            super.clear();
            protocol_ = Protocol.FPB_CONTROL;
            bitField0_ = (bitField0_ & ~1);
            messageId_ = 0;
            bitField0_ = (bitField0_ & ~2);
            payload_ = ByteString.EMPTY;
            bitField0_ = (bitField0_ & ~4);
            return this;
        }

        @Override
        public Builder clone() {
            // Goes through buildPartial so that cloning a builder with missing required fields
            // does not throw.
            return create().mergeFrom(buildPartial());
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return EmbeddedMessage.getDescriptor();
        }

        @Override
        public EmbeddedMessage getDefaultInstanceForType() {
            return EmbeddedMessage.getDefaultInstance();
        }

        @Override
        public EmbeddedMessage build() {
            // Throws an unchecked UninitializedMessageException; buildParsed below raises the
            // checked parse exception instead.
            final EmbeddedMessage result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        private EmbeddedMessage buildParsed() throws InvalidProtocolBufferException {
            final EmbeddedMessage result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(
                        result).asInvalidProtocolBufferException();
            }
            return result;
        }

        @Override
        public EmbeddedMessage buildPartial() {
            // Values are copied whether or not their bit is set, but only set bits are carried
            // over, so an unset field keeps the builder's default. Enum, int and ByteString values
            // are immutable, so later builder changes do not reach the result.
            final EmbeddedMessage result = new EmbeddedMessage(this);
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 1) == 1)) {
                to_bitField0_ |= 1;
            }
            result.protocol_ = protocol_;
            if (((from_bitField0_ & 2) == 2)) {
                to_bitField0_ |= 2;
            }
            result.messageId_ = messageId_;
            if (((from_bitField0_ & 4) == 4)) {
                to_bitField0_ |= 4;
            }
            result.payload_ = payload_;
            result.bitField0_ = to_bitField0_;
            onBuilt();
            return result;
        }

        @Override
        public Builder mergeFrom(final Message other) {
            // Messages of other types are merged by the superclass, field by field through their
            // descriptors.
            if (other instanceof EmbeddedMessage) {
                return mergeFrom((EmbeddedMessage) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(final EmbeddedMessage other) {
            // The default instance has no bits set, so there is nothing to copy.
            if (other == EmbeddedMessage.getDefaultInstance()) {
                return this;
            }
            // Fields set in other overwrite this builder's values; fields unset there keep this
            // builder's values. Merging a message with only an id of 7 into a builder holding a
            // payload leaves the payload and sets the id to 7.
            if (other.hasProtocol()) {
                setProtocol(other.getProtocol());
            }
            if (other.hasMessageId()) {
                setMessageId(other.getMessageId());
            }
            if (other.hasPayload()) {
                setPayload(other.getPayload());
            }
            mergeUnknownFields(other.getUnknownFields());
            return this;
        }

        /**
         * Not cached, since a builder's fields can still change.
         */
        @Override
        public final boolean isInitialized() {
            if (!hasProtocol()) {
                return false;
            }
            if (!hasMessageId()) {
                return false;
            }
            if (!hasPayload()) {
                return false;
            }
            return true;
        }

        @Override
        public Builder mergeFrom(
                final CodedInputStream input,
                final ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // Starts from the builder's existing unknown fields so a merge adds to them rather
            // than replacing them.
            final UnknownFieldSet.Builder unknownFields
                    = UnknownFieldSet.newBuilder(getUnknownFields());
            while (true) {
                // A tag is field number shifted left 3 bits, OR wire type: 8 is field 1 varint, 16
                // is field 2 varint, 26 is field 3 length-delimited (3 << 3 | 2). readTag returns
                // 0 at end of input.
                final int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        this.setUnknownFields(unknownFields.build());
                        onChanged();
                        return this;
                    }
                    default: {
                        // Unmatched tags are stored as unknown fields; a false return ends the
                        // message, as for an end-group tag.
                        if (!parseUnknownField(input, unknownFields,
                                extensionRegistry, tag)) {
                            this.setUnknownFields(unknownFields.build());
                            onChanged();
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        // A number with no Protocol constant, such as 99, is kept as an unknown
                        // varint under field 1 and leaves the presence bit clear, so the message
                        // fails isInitialized unless a known value is also read.
                        int rawValue = input.readEnum();
                        final Protocol value = Protocol.valueOf(rawValue);
                        if (value == null) {
                            unknownFields.mergeVarintField(1, rawValue);
                        } else {
                            bitField0_ |= 1;
                            protocol_ = value;
                        }
                        break;
                    }
                    case 16: {
                        // If the field appears more than once, the last value read wins.
                        bitField0_ |= 2;
                        messageId_ = input.readUInt32();
                        break;
                    }
                    case 26: {
                        bitField0_ |= 4;
                        payload_ = input.readBytes();
                        break;
                    }
                }
            }
        }
        /**
         * Default matches the message's initFields so unset fields agree between builder and
         * message.
         */
        private Protocol protocol_ = Protocol.FPB_CONTROL;

        @Override
        public boolean hasProtocol() {
            return ((bitField0_ & 1) == 1);
        }

        @Override
        public Protocol getProtocol() {
            return protocol_;
        }

        public Builder setProtocol(final Protocol value) {
            // Null is rejected before any state changes, leaving the bit and value untouched.
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 1;
            protocol_ = value;
            onChanged();
            return this;
        }

        public Builder clearProtocol() {
            bitField0_ = (bitField0_ & ~1);
            protocol_ = Protocol.FPB_CONTROL;
            onChanged();
            return this;
        }
        private int messageId_;

        @Override
        public boolean hasMessageId() {
            return ((bitField0_ & 2) == 2);
        }

        @Override
        public int getMessageId() {
            return messageId_;
        }

        /**
         * A Java int holds the unsigned 32-bit value: 3000000000 is stored as -1294967296 and
         * still written as 3000000000 on the wire.
         */
        public Builder setMessageId(final int value) {
            bitField0_ |= 2;
            messageId_ = value;
            onChanged();
            return this;
        }

        public Builder clearMessageId() {
            bitField0_ = (bitField0_ & ~2);
            messageId_ = 0;
            onChanged();
            return this;
        }
        private ByteString payload_ = ByteString.EMPTY;

        @Override
        public boolean hasPayload() {
            return ((bitField0_ & 4) == 4);
        }

        @Override
        public ByteString getPayload() {
            return payload_;
        }

        public Builder setPayload(final ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 4;
            payload_ = value;
            onChanged();
            return this;
        }

        public Builder clearPayload() {
            bitField0_ = (bitField0_ & ~4);
            // The default instance's payload is ByteString.EMPTY, set by its initFields.
            payload_ = getDefaultInstance().getPayload();
            onChanged();
            return this;
        }
    }
}
