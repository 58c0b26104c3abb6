/*
 * Carries one offline income log outcome as a protocol buffer message with four fields: a 64-bit
 * session id, a 32-bit sequence id, a required result enum and an optional failure text. Messages
 * are not changed after they are built, apart from internal caches, and they come from the nested
 * Builder. The Builder is filled either field by field or by mergeFrom from wire bytes, and build
 * or buildParsed then checks that the three required fields were seen. A presence bit mask decides
 * what writeTo, getSerializedSize, mergeFrom and isInitialized look at, so a field holding its
 * default value is still written when its bit is set. The serialized size, the initialization
 * state and the UTF-8 form of the failure text are each cached on first use.
 */
package com.bridalio.fpb.spm.recharging.offline;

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

/**
 * Each field has both a has and a get accessor; get on an absent field returns its default (0,
 * ACCEPTED or empty text) rather than failing, so check has first when absence matters.
 */
public final class OfflineLogIncomeResult extends
        GeneratedMessage implements
        OfflineLogIncomeResultOrBuilder {

    // Use OfflineLogIncomeResult.newBuilder() to construct.
    private OfflineLogIncomeResult(Builder builder) {
        super(builder);
    }

    /**
     * Makes an instance without a builder and without setting any field; the only use is the
     * static initializer, which calls initFields right after.
     */
    private OfflineLogIncomeResult(boolean noInit) {
    }

    /**
     * Shared message with no presence bits set; the typed mergeFrom compares against it by
     * identity to skip a merge that would change nothing.
     */
    private static final OfflineLogIncomeResult defaultInstance;

    public static OfflineLogIncomeResult getDefaultInstance() {
        return defaultInstance;
    }

    public OfflineLogIncomeResult getDefaultInstanceForType() {
        return defaultInstance;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return SpmOfflineRechargingProtocol.internal_static_fpb_spm_recharging_offline_OfflineLogIncomeResult_descriptor;
    }

    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return SpmOfflineRechargingProtocol.internal_static_fpb_spm_recharging_offline_OfflineLogIncomeResult_fieldAccessorTable;
    }

    /**
     * Presence mask: 0x1 session id, 0x2 sequence id, 0x4 result, 0x8 failure text; in a message
     * it is filled only by buildPartial.
     */
    private int bitField0_;

    // required uint64 recharging_session_id = 1;
    public static final int RECHARGING_SESSION_ID_FIELD_NUMBER = 1;
    /**
     * The wire type is uint64 but it is held in a signed long, so ids above Long.MAX_VALUE read
     * back as negative numbers with the same 64 bits.
     */
    private long rechargingSessionId_;

    public boolean hasRechargingSessionId() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
    }

    public long getRechargingSessionId() {
        return rechargingSessionId_;
    }

    // required uint32 sequence_id = 2;
    public static final int SEQUENCE_ID_FIELD_NUMBER = 2;
    /**
     * The wire type is uint32 held in a signed int, so values of 2^31 and up appear negative; for
     * example 4294967295 reads as -1.
     */
    private int sequenceId_;

    public boolean hasSequenceId() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
    }

    public int getSequenceId() {
        return sequenceId_;
    }

    // required OfflineIncomeResult result = 3;
    public static final int RESULT_FIELD_NUMBER = 3;
    private OfflineIncomeResult result_;

    public boolean hasResult() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
    }

    public OfflineIncomeResult getResult() {
        return result_;
    }

    // optional string fail_message = 4;
    public static final int FAIL_MESSAGE_FIELD_NUMBER = 4;
    /**
     * Holds either a String or the raw ByteString read from the wire; the two accessors below swap
     * it to whichever form was last needed.
     */
    private java.lang.Object failMessage_;

    public boolean hasFailMessage() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
    }

    /**
     * Decodes the bytes on demand, and the decoded String replaces them only when they are valid
     * UTF-8, so invalid input keeps its original bytes for re-serialization instead of the lossy
     * decoded text.
     */
    public String getFailMessage() {
        java.lang.Object ref = failMessage_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
                failMessage_ = s;
            }
            return s;
        }
    }

    /**
     * Encodes a String to UTF-8 once and keeps the bytes, so getSerializedSize followed by writeTo
     * does the encoding only once.
     */
    private ByteString getFailMessageBytes() {
        java.lang.Object ref = failMessage_;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            failMessage_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Sets the defaults of the shared default instance; result defaults to ACCEPTED, so getResult
     * does not return null even when hasResult is false.
     */
    private void initFields() {
        rechargingSessionId_ = 0L;
        sequenceId_ = 0;
        result_ = OfflineIncomeResult.ACCEPTED;
        failMessage_ = "";
    }

    /**
     * -1 means not yet checked, 0 means false and 1 means true; caching is sound because a built
     * message's presence bits no longer change.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * Only the three required fields decide the answer; the failure text is optional and never
     * affects it.
     */
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) {
            return isInitialized == 1;
        }

        if (!hasRechargingSessionId()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (!hasSequenceId()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (!hasResult()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Called first so that the size, and the cached UTF-8 bytes of the failure text, are
        // computed before anything is written.
        getSerializedSize();
        // Each field is written only when its presence bit is set, in field-number order, followed
        // by any unknown fields kept from parsing.
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            output.writeUInt64(1, rechargingSessionId_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            output.writeUInt32(2, sequenceId_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
            output.writeEnum(3, result_.getNumber());
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
            output.writeBytes(4, getFailMessageBytes());
        }
        getUnknownFields().writeTo(output);
    }

    /**
     * -1 marks a size not yet computed, since a real size is never negative.
     */
    private int memoizedSerializedSize = -1;

    /**
     * Each term counts the tag plus the value; for example, with only session id 300 set, the
     * result is 1 tag byte plus 2 varint bytes, giving 3.
     */
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
            size += CodedOutputStream.computeUInt64Size(1, rechargingSessionId_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
            size += CodedOutputStream.computeUInt32Size(2, sequenceId_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
            size += CodedOutputStream.computeEnumSize(3, result_.getNumber());
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
            size += CodedOutputStream.computeBytesSize(4, getFailMessageBytes());
        }
        size += getUnknownFields().getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    private static final long serialVersionUID = 0L;

    @Override
    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    /**
     * Every parseFrom overload goes through buildParsed, so input missing a required field fails
     * with InvalidProtocolBufferException instead of producing a partial message.
     */
    public static OfflineLogIncomeResult parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }

    public static OfflineLogIncomeResult parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return ((Builder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
    }

    public static OfflineLogIncomeResult parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return ((Builder) newBuilder().mergeFrom(data)).buildParsed();
    }

    public static OfflineLogIncomeResult parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return ((Builder) newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
    }

    public static OfflineLogIncomeResult parseFrom(InputStream input)
            throws IOException {
        return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }

    public static OfflineLogIncomeResult parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return ((Builder) newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
    }

    /**
     * Reads a length-prefixed message and returns null when mergeDelimitedFrom reports that the
     * stream ended before another message began.
     */
    public static OfflineLogIncomeResult parseDelimitedFrom(InputStream input)
            throws IOException {
        Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input)) {
            return builder.buildParsed();
        } else {
            return null;
        }
    }

    public static OfflineLogIncomeResult parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
            return builder.buildParsed();
        } else {
            return null;
        }
    }

    public static OfflineLogIncomeResult parseFrom(
            CodedInputStream input)
            throws IOException {
        return ((Builder) newBuilder().mergeFrom(input)).buildParsed();
    }

    public static OfflineLogIncomeResult parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return newBuilder().mergeFrom(input, extensionRegistry)
                .buildParsed();
    }

    public static Builder newBuilder() {
        return Builder.create();
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Copies only the fields present in prototype, plus its unknown fields, into a fresh builder.
     */
    public static Builder newBuilder(OfflineLogIncomeResult prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public Builder toBuilder() {
        return newBuilder(this);
    }

    /**
     * Creates a builder linked to a parent builder, so that its changes are reported upward
     * through onChanged.
     */
    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Mutable counterpart with its own presence mask and field copies; buildPartial copies them
     * into a new message, so the builder can go on changing after a build without affecting that
     * message.
     */
    public static final class Builder extends
            GeneratedMessage.Builder<Builder>
            implements
            OfflineLogIncomeResultOrBuilder {

        public static final Descriptors.Descriptor getDescriptor() {
            return SpmOfflineRechargingProtocol.internal_static_fpb_spm_recharging_offline_OfflineLogIncomeResult_descriptor;
        }

        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return SpmOfflineRechargingProtocol.internal_static_fpb_spm_recharging_offline_OfflineLogIncomeResult_fieldAccessorTable;
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (OfflineLogIncomeResult.alwaysUseFieldBuilders) {
            }
        }

        private static Builder create() {
            return new Builder();
        }

        /**
         * Resets each value and clears its presence bit, so the builder ends up equal to a newly
         * created one.
         */
        public Builder clear() {
            super.clear();
            rechargingSessionId_ = 0L;
            bitField0_ = (bitField0_ & ~0x00000001);
            sequenceId_ = 0;
            bitField0_ = (bitField0_ & ~0x00000002);
            result_ = OfflineIncomeResult.ACCEPTED;
            bitField0_ = (bitField0_ & ~0x00000004);
            failMessage_ = "";
            bitField0_ = (bitField0_ & ~0x00000008);
            return this;
        }

        /**
         * Goes through buildPartial, so the copy has the same present fields even while required
         * fields are still missing.
         */
        public Builder clone() {
            return create().mergeFrom(buildPartial());
        }

        public Descriptors.Descriptor
        getDescriptorForType() {
            return OfflineLogIncomeResult.getDescriptor();
        }

        public OfflineLogIncomeResult getDefaultInstanceForType() {
            return OfflineLogIncomeResult.getDefaultInstance();
        }

        /**
         * Throws an unchecked exception when any required field is absent; buildPartial is the way
         * to accept incomplete data.
         */
        public OfflineLogIncomeResult build() {
            OfflineLogIncomeResult result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Makes the same check as build but converts the failure to
         * InvalidProtocolBufferException, so parse callers see it as a parse error.
         */
        private OfflineLogIncomeResult buildParsed()
                throws InvalidProtocolBufferException {
            OfflineLogIncomeResult result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(
                        result).asInvalidProtocolBufferException();
            }
            return result;
        }

        /**
         * Values are copied whether or not they are present, but only set bits move to the result,
         * so an unset field there reads as its default.
         */
        public OfflineLogIncomeResult buildPartial() {
            OfflineLogIncomeResult result = new OfflineLogIncomeResult(this);
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                to_bitField0_ |= 0x00000001;
            }
            result.rechargingSessionId_ = rechargingSessionId_;
            if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                to_bitField0_ |= 0x00000002;
            }
            result.sequenceId_ = sequenceId_;
            if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                to_bitField0_ |= 0x00000004;
            }
            result.result_ = result_;
            if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                to_bitField0_ |= 0x00000008;
            }
            result.failMessage_ = failMessage_;
            result.bitField0_ = to_bitField0_;
            onBuilt();
            return result;
        }

        /**
         * Same-type messages go to the typed merge below; any other Message goes through the
         * library's descriptor-based merge.
         */
        public Builder mergeFrom(Message other) {
            if (other instanceof OfflineLogIncomeResult) {
                return mergeFrom((OfflineLogIncomeResult) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * Fields present in other overwrite this builder's values, and absent ones leave them
         * unchanged.
         */
        public Builder mergeFrom(OfflineLogIncomeResult other) {
            if (other == OfflineLogIncomeResult.getDefaultInstance()) {
                return this;
            }
            if (other.hasRechargingSessionId()) {
                setRechargingSessionId(other.getRechargingSessionId());
            }
            if (other.hasSequenceId()) {
                setSequenceId(other.getSequenceId());
            }
            if (other.hasResult()) {
                setResult(other.getResult());
            }
            if (other.hasFailMessage()) {
                setFailMessage(other.getFailMessage());
            }
            this.mergeUnknownFields(other.getUnknownFields());
            return this;
        }

        /**
         * Unlike the message version, this is recomputed on every call because the builder's bits
         * can still change.
         */
        public final boolean isInitialized() {
            if (!hasRechargingSessionId()) {
                return false;
            }
            if (!hasSequenceId()) {
                return false;
            }
            if (!hasResult()) {
                return false;
            }
            return true;
        }

        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // Starts from the unknown fields already held, so repeated merges accumulate them.
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(this.getUnknownFields());
            while (true) {
                // A tag is the field number shifted left by 3 plus the wire type: 8 is field 1
                // varint, 16 is field 2 varint, 24 is field 3 varint, and 34 is field 4
                // length-delimited (4*8+2). A tag of 0 signals end of input.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        this.setUnknownFields(unknownFields.build());
                        this.onChanged();
                        return this;
                    default: {
                        // parseUnknownField keeps unrecognized fields and returns false on an
                        // end-group tag, which ends this message.
                        if (!this.parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            this.setUnknownFields(unknownFields.build());
                            this.onChanged();
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        bitField0_ |= 0x00000001;
                        rechargingSessionId_ = input.readUInt64();
                        break;
                    }
                    case 16: {
                        bitField0_ |= 0x00000002;
                        sequenceId_ = input.readUInt32();
                        break;
                    }
                    case 24: {
                        int value = input.readEnum();
                        // A number with no matching constant is kept as an unknown varint under
                        // field 3 and the presence bit stays clear, so such input then fails the
                        // required-field check in buildParsed.
                        OfflineIncomeResult valueEnum = OfflineIncomeResult.valueOf(value);
                        if (valueEnum == null) {
                            unknownFields.mergeVarintField(3, value);
                        } else {
                            bitField0_ |= 0x00000004;
                            result_ = valueEnum;
                        }
                        break;
                    }
                    case 34: {
                        bitField0_ |= 0x00000008;
                        // Stored as raw bytes; UTF-8 decoding waits until getFailMessage is
                        // called.
                        failMessage_ = input.readBytes();
                        break;
                    }
                }
            }
        }

        private int bitField0_;

        // required uint64 recharging_session_id = 1;
        private long rechargingSessionId_;

        public boolean hasRechargingSessionId() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        public long getRechargingSessionId() {
            return rechargingSessionId_;
        }

        /**
         * Setting any value, including 0, marks the field present, so it is written out and counts
         * for isInitialized.
         */
        public Builder setRechargingSessionId(long value) {
            bitField0_ |= 0x00000001;
            rechargingSessionId_ = value;
            onChanged();
            return this;
        }

        public Builder clearRechargingSessionId() {
            bitField0_ = (bitField0_ & ~0x00000001);
            rechargingSessionId_ = 0L;
            onChanged();
            return this;
        }

        // required uint32 sequence_id = 2;
        private int sequenceId_;

        public boolean hasSequenceId() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        public int getSequenceId() {
            return sequenceId_;
        }

        public Builder setSequenceId(int value) {
            bitField0_ |= 0x00000002;
            sequenceId_ = value;
            onChanged();
            return this;
        }

        public Builder clearSequenceId() {
            bitField0_ = (bitField0_ & ~0x00000002);
            sequenceId_ = 0;
            onChanged();
            return this;
        }

        // required OfflineIncomeResult result = 3;
        private OfflineIncomeResult result_ = OfflineIncomeResult.ACCEPTED;

        public boolean hasResult() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        public OfflineIncomeResult getResult() {
            return result_;
        }

        /**
         * Rejecting null here keeps getResult from returning null.
         */
        public Builder setResult(OfflineIncomeResult value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000004;
            result_ = value;
            onChanged();
            return this;
        }

        public Builder clearResult() {
            bitField0_ = (bitField0_ & ~0x00000004);
            result_ = OfflineIncomeResult.ACCEPTED;
            onChanged();
            return this;
        }

        // optional string fail_message = 4;
        private java.lang.Object failMessage_ = "";

        public boolean hasFailMessage() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }

        /**
         * Unlike the message getter, this always replaces the stored bytes with the decoded
         * String.
         */
        public String getFailMessage() {
            java.lang.Object ref = failMessage_;
            if (!(ref instanceof String)) {
                String s = ((ByteString) ref).toStringUtf8();
                failMessage_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        public Builder setFailMessage(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000008;
            failMessage_ = value;
            onChanged();
            return this;
        }

        /**
         * Restores the empty default text, taken from the default instance.
         */
        public Builder clearFailMessage() {
            bitField0_ = (bitField0_ & ~0x00000008);
            failMessage_ = getDefaultInstance().getFailMessage();
            onChanged();
            return this;
        }

        /**
         * Stores the bytes as given and leaves UTF-8 decoding to getFailMessage.
         */
        void setFailMessage(ByteString value) {
            bitField0_ |= 0x00000008;
            failMessage_ = value;
            onChanged();
        }
    }

    static {
        // The noInit constructor leaves fields at Java defaults, so initFields must run right
        // after to give result_ its ACCEPTED default and the text its empty default.
        defaultInstance = new OfflineLogIncomeResult(true);
        defaultInstance.initFields();
    }
}
