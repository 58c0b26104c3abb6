/*
 * Defines a protocol-buffer message with four optional scalar fields (a uint32 protocol id, a bool
 * supported flag, a uint32 revision and a uint32 minimal supported revision), together with its
 * mutable Builder. Presence of each field is tracked by one bit of bitField0_, separately in the
 * message and in the builder. Parsing fills a fresh builder through the tag loop in
 * mergeFrom(CodedInputStream, ...), then buildPartial copies the values and bits into a message
 * that has no setters. build and buildParsed reject any result that lacks the id or the supported
 * flag, and writeTo emits only the fields whose bit is set.
 */
package com.bridalio.fpb.features.negotiation;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

import java.io.InputStream;

public final class GetProtocolRevisionNumberResponse extends
		GeneratedMessage implements GetProtocolRevisionNumberResponseOrBuilder {
	// Use GetProtocolRevisionNumberResponse.newBuilder() to construct.
	private GetProtocolRevisionNumberResponse(Builder builder) {
		super(builder);
	}
	/**
	 * Used only by the static initializer to create the default instance without a builder; its
	 * fields keep Java defaults until initFields runs.
	 */
	private GetProtocolRevisionNumberResponse(boolean noInit) {
	}

	/**
	 * Shared empty instance; the builder's mergeFrom compares against it by identity to skip a
	 * merge that would copy nothing.
	 */
	private static final GetProtocolRevisionNumberResponse defaultInstance;
	public static GetProtocolRevisionNumberResponse getDefaultInstance() {
		return defaultInstance;
	}

	public GetProtocolRevisionNumberResponse getDefaultInstanceForType() {
		return defaultInstance;
	}

	public static final Descriptors.Descriptor getDescriptor() {
		return FeaturesNegotiationProtocol.internal_static_fpb_features_negotiation_GetProtocolRevisionNumberResponse_descriptor;
	}

	protected FieldAccessorTable internalGetFieldAccessorTable() {
		return FeaturesNegotiationProtocol.internal_static_fpb_features_negotiation_GetProtocolRevisionNumberResponse_fieldAccessorTable;
	}

	/**
	 * Presence bits: 0x1 protocolId_, 0x2 protocolSupported_, 0x4 protocolRevision_, 0x8
	 * minimalSupportedRevision_. A getter returns 0 or false when its bit is clear, so callers
	 * must use the has methods to tell an unset field from an explicit zero.
	 */
	private int bitField0_;
	public static final int PROTOCOL_ID_FIELD_NUMBER = 1;
	private int protocolId_;
	public boolean hasProtocolId() {
		return ((bitField0_ & 0x00000001) == 0x00000001);
	}
	public int getProtocolId() {
		return protocolId_;
	}

	public static final int PROTOCOL_SUPPORTED_FIELD_NUMBER = 2;
	private boolean protocolSupported_;
	public boolean hasProtocolSupported() {
		return ((bitField0_ & 0x00000002) == 0x00000002);
	}
	public boolean getProtocolSupported() {
		return protocolSupported_;
	}

	public static final int PROTOCOL_REVISION_FIELD_NUMBER = 3;
	private int protocolRevision_;
	public boolean hasProtocolRevision() {
		return ((bitField0_ & 0x00000004) == 0x00000004);
	}
	public int getProtocolRevision() {
		return protocolRevision_;
	}

	public static final int MINIMAL_SUPPORTED_REVISION_FIELD_NUMBER = 4;
	private int minimalSupportedRevision_;
	public boolean hasMinimalSupportedRevision() {
		return ((bitField0_ & 0x00000008) == 0x00000008);
	}
	public int getMinimalSupportedRevision() {
		return minimalSupportedRevision_;
	}

	/**
	 * Only the default instance calls this; built messages get their values from buildPartial
	 * instead.
	 */
	private void initFields() {
		protocolId_ = 0;
		protocolSupported_ = false;
		protocolRevision_ = 0;
		minimalSupportedRevision_ = 0;
	}
	/**
	 * Cache of isInitialized: -1 not yet computed, 0 false, 1 true. The cache stays valid because
	 * a built message's fields are never reassigned.
	 */
	private byte memoizedIsInitialized = -1;
	public final boolean isInitialized() {
		byte isInitialized = memoizedIsInitialized;
		if (isInitialized != -1)
			return isInitialized == 1;

		// Only field 1 and field 2 are required; a message without the revision or the minimal
		// revision still counts as initialized.
		if (!hasProtocolId()) {
			memoizedIsInitialized = 0;
			return false;
		}
		if (!hasProtocolSupported()) {
			memoizedIsInitialized = 0;
			return false;
		}
		memoizedIsInitialized = 1;
		return true;
	}

	public void writeTo(CodedOutputStream output) throws java.io.IOException {
		// Fills memoizedSerializedSize before any bytes are written.
		getSerializedSize();
		// Fields go out in number order, 1 to 4, followed by any unknown fields kept from parsing;
		// a field whose bit is clear writes nothing.
		if (((bitField0_ & 0x00000001) == 0x00000001)) {
			output.writeUInt32(1, protocolId_);
		}
		if (((bitField0_ & 0x00000002) == 0x00000002)) {
			output.writeBool(2, protocolSupported_);
		}
		if (((bitField0_ & 0x00000004) == 0x00000004)) {
			output.writeUInt32(3, protocolRevision_);
		}
		if (((bitField0_ & 0x00000008) == 0x00000008)) {
			output.writeUInt32(4, minimalSupportedRevision_);
		}
		getUnknownFields().writeTo(output);
	}

	private int memoizedSerializedSize = -1;
	/**
	 * Each present field costs one tag byte plus its varint. For example, id 5 and supported true
	 * give 2 + 2 = 4 bytes, while id 300 needs a two-byte varint, so that field takes 3. Because
	 * uint32 values live in an int, a value above Integer.MAX_VALUE reads as negative in Java but
	 * is still encoded unsigned, taking 5 bytes.
	 */
	public int getSerializedSize() {
		int size = memoizedSerializedSize;
		if (size != -1)
			return size;

		size = 0;
		if (((bitField0_ & 0x00000001) == 0x00000001)) {
			size += CodedOutputStream.computeUInt32Size(1, protocolId_);
		}
		if (((bitField0_ & 0x00000002) == 0x00000002)) {
			size += CodedOutputStream.computeBoolSize(2, protocolSupported_);
		}
		if (((bitField0_ & 0x00000004) == 0x00000004)) {
			size += CodedOutputStream.computeUInt32Size(3, protocolRevision_);
		}
		if (((bitField0_ & 0x00000008) == 0x00000008)) {
			size += CodedOutputStream.computeUInt32Size(4,
					minimalSupportedRevision_);
		}
		size += getUnknownFields().getSerializedSize();
		memoizedSerializedSize = size;
		return size;
	}

	private static final long serialVersionUID = 0L;
	@java.lang.Override
	protected Object writeReplace() throws java.io.ObjectStreamException {
		return super.writeReplace();
	}

	/**
	 * Every parseFrom overload merges into a fresh builder and finishes with buildParsed, so input
	 * missing field 1 or 2 fails with InvalidProtocolBufferException.
	 */
	public static GetProtocolRevisionNumberResponse parseFrom(
			ByteString data) throws InvalidProtocolBufferException {
		return newBuilder().mergeFrom(data).buildParsed();
	}

	public static GetProtocolRevisionNumberResponse parseFrom(
			ByteString data, ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
	}

	public static GetProtocolRevisionNumberResponse parseFrom(byte[] data)
			throws InvalidProtocolBufferException {
		return newBuilder().mergeFrom(data).buildParsed();
	}

	public static GetProtocolRevisionNumberResponse parseFrom(byte[] data,
			ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
	}

	public static GetProtocolRevisionNumberResponse parseFrom(
			InputStream input) throws java.io.IOException {
		return newBuilder().mergeFrom(input).buildParsed();
	}

	public static GetProtocolRevisionNumberResponse parseFrom(
			InputStream input, ExtensionRegistryLite extensionRegistry)
			throws java.io.IOException {
		return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
	}

	/**
	 * Reads a varint length prefix and then that many bytes. It returns null instead of throwing
	 * when the stream is already at its end before the prefix.
	 */
	public static GetProtocolRevisionNumberResponse parseDelimitedFrom(
			InputStream input) throws java.io.IOException {
		Builder builder = newBuilder();
		if (builder.mergeDelimitedFrom(input)) {
			return builder.buildParsed();
		} else {
			return null;
		}
	}

	public static GetProtocolRevisionNumberResponse parseDelimitedFrom(
			InputStream input, ExtensionRegistryLite extensionRegistry)
			throws java.io.IOException {
		Builder builder = newBuilder();
		if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
			return builder.buildParsed();
		} else {
			return null;
		}
	}

	public static GetProtocolRevisionNumberResponse parseFrom(
			CodedInputStream input) throws java.io.IOException {
		return newBuilder().mergeFrom(input).buildParsed();
	}

	public static GetProtocolRevisionNumberResponse parseFrom(
			CodedInputStream input, ExtensionRegistryLite extensionRegistry)
			throws java.io.IOException {
		return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
	}

	public static Builder newBuilder() {
		return Builder.create();
	}

	public Builder newBuilderForType() {
		return newBuilder();
	}

	/**
	 * Copies only the fields whose presence bit is set in the prototype, plus its unknown fields.
	 */
	public static Builder newBuilder(
			GetProtocolRevisionNumberResponse prototype) {
		return newBuilder().mergeFrom(prototype);
	}

	public Builder toBuilder() {
		return newBuilder(this);
	}

	/**
	 * A builder created with a parent reports its changes to that parent through onChanged.
	 */
	@java.lang.Override
	protected Builder newBuilderForType(BuilderParent parent) {
		Builder builder = new Builder(parent);
		return builder;
	}

	/**
	 * Mutable accumulator whose own presence bits and values mirror those of the message until
	 * buildPartial copies them across.
	 */
	public static final class Builder
			extends
			GeneratedMessage.Builder<Builder>
			implements
			GetProtocolRevisionNumberResponseOrBuilder {
		public static final Descriptors.Descriptor getDescriptor() {
			return FeaturesNegotiationProtocol.internal_static_fpb_features_negotiation_GetProtocolRevisionNumberResponse_descriptor;
		}

		protected FieldAccessorTable internalGetFieldAccessorTable() {
			return FeaturesNegotiationProtocol.internal_static_fpb_features_negotiation_GetProtocolRevisionNumberResponse_fieldAccessorTable;
		}

		// Construct using GetProtocolRevisionNumberResponse.newBuilder()
		private Builder() {
			super();
			maybeForceBuilderInitialization();
		}

		private Builder(BuilderParent parent) {
			super(parent);
			maybeForceBuilderInitialization();
		}

		private void maybeForceBuilderInitialization() {
			if (GetProtocolRevisionNumberResponse.alwaysUseFieldBuilders) {
			}
		}

		private static Builder create() {
			return new Builder();
		}

		/**
		 * super.clear() drops the unknown fields; each value and its bit are then reset together
		 * so that has and get stay consistent.
		 */
		public Builder clear() {
			super.clear();
			protocolId_ = 0;
			bitField0_ = (bitField0_ & ~0x00000001);
			protocolSupported_ = false;
			bitField0_ = (bitField0_ & ~0x00000002);
			protocolRevision_ = 0;
			bitField0_ = (bitField0_ & ~0x00000004);
			minimalSupportedRevision_ = 0;
			bitField0_ = (bitField0_ & ~0x00000008);
			return this;
		}

		/**
		 * Goes through buildPartial, so cloning a builder that still lacks required fields does
		 * not throw.
		 */
		public Builder clone() {
			return create().mergeFrom(buildPartial());
		}

		public Descriptors.Descriptor getDescriptorForType() {
			return GetProtocolRevisionNumberResponse.getDescriptor();
		}

		public GetProtocolRevisionNumberResponse getDefaultInstanceForType() {
			return GetProtocolRevisionNumberResponse.getDefaultInstance();
		}

		/**
		 * Throws the unchecked UninitializedMessageException for a missing id or supported flag,
		 * while buildParsed turns the same failure into the checked parse exception.
		 */
		public GetProtocolRevisionNumberResponse build() {
			GetProtocolRevisionNumberResponse result = buildPartial();
			if (!result.isInitialized()) {
				throw newUninitializedMessageException(result);
			}
			return result;
		}

		private GetProtocolRevisionNumberResponse buildParsed()
				throws InvalidProtocolBufferException {
			GetProtocolRevisionNumberResponse result = buildPartial();
			if (!result.isInitialized()) {
				throw newUninitializedMessageException(result)
						.asInvalidProtocolBufferException();
			}
			return result;
		}

		/**
		 * Values are copied whether set or not, but each presence bit is copied only when it is
		 * set. For example, a builder with only the supported flag set yields to_bitField0_ = 0x2.
		 * No required-field check happens here.
		 */
		public GetProtocolRevisionNumberResponse buildPartial() {
			GetProtocolRevisionNumberResponse result = new GetProtocolRevisionNumberResponse(
					this);
			int from_bitField0_ = bitField0_;
			int to_bitField0_ = 0;
			if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
				to_bitField0_ |= 0x00000001;
			}
			result.protocolId_ = protocolId_;
			if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
				to_bitField0_ |= 0x00000002;
			}
			result.protocolSupported_ = protocolSupported_;
			if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
				to_bitField0_ |= 0x00000004;
			}
			result.protocolRevision_ = protocolRevision_;
			if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
				to_bitField0_ |= 0x00000008;
			}
			result.minimalSupportedRevision_ = minimalSupportedRevision_;
			result.bitField0_ = to_bitField0_;
			onBuilt();
			return result;
		}

		/**
		 * Messages of this exact type take the field-by-field path; any other Message goes through
		 * the reflective merge in the superclass.
		 */
		public Builder mergeFrom(Message other) {
			if (other instanceof GetProtocolRevisionNumberResponse) {
				return mergeFrom((GetProtocolRevisionNumberResponse) other);
			} else {
				super.mergeFrom(other);
				return this;
			}
		}

		/**
		 * Fields set in other overwrite this builder's values, and fields unset in other leave
		 * them alone. For example, this id 3 merged with other {supported=true} keeps id 3 and
		 * sets supported to true.
		 */
		public Builder mergeFrom(GetProtocolRevisionNumberResponse other) {
			if (other == GetProtocolRevisionNumberResponse.getDefaultInstance())
				return this;
			if (other.hasProtocolId()) {
				setProtocolId(other.getProtocolId());
			}
			if (other.hasProtocolSupported()) {
				setProtocolSupported(other.getProtocolSupported());
			}
			if (other.hasProtocolRevision()) {
				setProtocolRevision(other.getProtocolRevision());
			}
			if (other.hasMinimalSupportedRevision()) {
				setMinimalSupportedRevision(other.getMinimalSupportedRevision());
			}
			this.mergeUnknownFields(other.getUnknownFields());
			return this;
		}

		/**
		 * Not memoized here, because the builder's fields can change between calls.
		 */
		public final boolean isInitialized() {
			if (!hasProtocolId()) {
				return false;
			}
			if (!hasProtocolSupported()) {
				return false;
			}
			return true;
		}

		/**
		 * Each tag is (field number << 3) | wire type, so 8, 16, 24 and 32 are fields 1 to 4 as
		 * varints. Tag 0 means end of input. A repeated field number overwrites the earlier value,
		 * so the last one wins. A known field sent with a different wire type, such as tag 10,
		 * falls to the default branch and is kept as unknown.
		 */
		public Builder mergeFrom(CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws java.io.IOException {
			// Starts from the unknown fields already held, so merging several inputs accumulates
			// them instead of replacing them.
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet
					.newBuilder(this.getUnknownFields());
			while (true) {
				int tag = input.readTag();
				switch (tag) {
				case 0:
					this.setUnknownFields(unknownFields.build());
					onChanged();
					return this;
				default: {
					// parseUnknownField returns false on an end-group tag, which ends this
					// message's parse without consuming anything further.
					if (!parseUnknownField(input, unknownFields,
							extensionRegistry, tag)) {
						this.setUnknownFields(unknownFields.build());
						onChanged();
						return this;
					}
					break;
				}
				case 8: {
					bitField0_ |= 0x00000001;
					protocolId_ = input.readUInt32();
					break;
				}
				case 16: {
					bitField0_ |= 0x00000002;
					protocolSupported_ = input.readBool();
					break;
				}
				case 24: {
					bitField0_ |= 0x00000004;
					protocolRevision_ = input.readUInt32();
					break;
				}
				case 32: {
					bitField0_ |= 0x00000008;
					minimalSupportedRevision_ = input.readUInt32();
					break;
				}
				}
			}
		}

		private int bitField0_;
		private int protocolId_;
		public boolean hasProtocolId() {
			return ((bitField0_ & 0x00000001) == 0x00000001);
		}
		public int getProtocolId() {
			return protocolId_;
		}

		/**
		 * Setting the bit and the value together keeps hasProtocolId true even when the value is
		 * 0; onChanged informs a parent builder, if there is one.
		 */
		public Builder setProtocolId(int value) {
			bitField0_ |= 0x00000001;
			protocolId_ = value;
			onChanged();
			return this;
		}
		/**
		 * Clears the bit as well as the value, so a later merge or build treats the field as
		 * absent rather than as an explicit 0.
		 */
		public Builder clearProtocolId() {
			bitField0_ = (bitField0_ & ~0x00000001);
			protocolId_ = 0;
			onChanged();
			return this;
		}

		private boolean protocolSupported_;
		public boolean hasProtocolSupported() {
			return ((bitField0_ & 0x00000002) == 0x00000002);
		}
		public boolean getProtocolSupported() {
			return protocolSupported_;
		}

		/**
		 * Stores false as a present value, which still satisfies the required-field check in
		 * isInitialized.
		 */
		public Builder setProtocolSupported(boolean value) {
			bitField0_ |= 0x00000002;
			protocolSupported_ = value;
			onChanged();
			return this;
		}
		public Builder clearProtocolSupported() {
			bitField0_ = (bitField0_ & ~0x00000002);
			protocolSupported_ = false;
			onChanged();
			return this;
		}

		private int protocolRevision_;
		public boolean hasProtocolRevision() {
			return ((bitField0_ & 0x00000004) == 0x00000004);
		}
		public int getProtocolRevision() {
			return protocolRevision_;
		}

		/**
		 * Field 3 is optional, so leaving it unset never makes build fail.
		 */
		public Builder setProtocolRevision(int value) {
			bitField0_ |= 0x00000004;
			protocolRevision_ = value;
			onChanged();
			return this;
		}
		public Builder clearProtocolRevision() {
			bitField0_ = (bitField0_ & ~0x00000004);
			protocolRevision_ = 0;
			onChanged();
			return this;
		}

		private int minimalSupportedRevision_;
		public boolean hasMinimalSupportedRevision() {
			return ((bitField0_ & 0x00000008) == 0x00000008);
		}
		public int getMinimalSupportedRevision() {
			return minimalSupportedRevision_;
		}

		/**
		 * Like the revision setter, this marks bit 0x8 present, so writeTo emits field 4 even when
		 * the value is 0.
		 */
		public Builder setMinimalSupportedRevision(int value) {
			bitField0_ |= 0x00000008;
			minimalSupportedRevision_ = value;
			onChanged();
			return this;
		}
		public Builder clearMinimalSupportedRevision() {
			bitField0_ = (bitField0_ & ~0x00000008);
			minimalSupportedRevision_ = 0;
			onChanged();
			return this;
		}
	}

	static {
		// Runs once at class load, making getDefaultInstance usable before any builder exists;
		// initFields then sets each field to its zero value, with no presence bits set.
		defaultInstance = new GetProtocolRevisionNumberResponse(true);
		defaultInstance.initFields();
	}
}
