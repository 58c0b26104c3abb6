/*
 * Holds an immutable protocol buffer message with a required auth_method enum (field 1), an
 * optional int64 heartbeat_timeout (field 2) and any unknown fields, and converts it to and from
 * the wire format. Instances come only from the nested Builder. The static parseFrom and
 * parseDelimitedFrom methods merge input into a fresh builder and finish with buildParsed, while
 * callers set fields and call build. Field presence is tracked in bitField0_ and copied from
 * builder to message by buildPartial. The message caches its initialization check and serialized
 * size, which holds because a built instance exposes no setters.
 */
package com.bridalio.fpb.device.authentication;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.UnknownFieldSet;

public final class HiThere extends GeneratedMessage
    implements HiThereOrBuilder {

  // Use HiThere.newBuilder() to construct.
  private HiThere(final Builder builder) {
    // Used only by buildPartial, which fills the fields and presence bits after this returns.
    super(builder);
  }
  /**
   * Leaves every field at its Java default; only the static initializer uses it, and it calls
   * initFields afterwards.
   */
  private HiThere(final boolean noInit) {}

  private static final HiThere defaultInstance;
  public static HiThere getDefaultInstance() {
    return defaultInstance;
  }

  public HiThere getDefaultInstanceForType() {
    return defaultInstance;
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return DeviceAuthenticationProtocol.internal_static_fpb_device_authentication_HiThere_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return DeviceAuthenticationProtocol.internal_static_fpb_device_authentication_HiThere_fieldAccessorTable;
  }

  /**
   * Presence bits read by the has methods, writeTo and getSerializedSize: 0x1 means auth_method
   * was set, 0x2 means heartbeat_timeout was set. A field whose bit is clear still returns a value
   * from its getter but is never written.
   */
  private int bitField0_;
  // required .fpb.device.authentication.DeviceAuthMethod auth_method = 1;
  public static final int AUTH_METHOD_FIELD_NUMBER = 1;
  private DeviceAuthMethod authMethod_;
  public boolean hasAuthMethod() {
    return ((bitField0_ & 0x00000001) == 0x00000001);
  }
  public DeviceAuthMethod getAuthMethod() { return authMethod_; }

  // optional int64 heartbeat_timeout = 2;
  public static final int HEARTBEAT_TIMEOUT_FIELD_NUMBER = 2;
  private long heartbeatTimeout_;
  public boolean hasHeartbeatTimeout() {
    return ((bitField0_ & 0x00000002) == 0x00000002);
  }
  public long getHeartbeatTimeout() { return heartbeatTimeout_; }

  /**
   * Sets default values without touching bitField0_, so the default instance returns SERIAL and
   * 300000000L while both has methods return false.
   */
  private void initFields() {
    authMethod_ = DeviceAuthMethod.SERIAL;
    heartbeatTimeout_ = 300000000L;
  }
  /**
   * Cache for isInitialized: -1 not yet checked, 0 missing the required field, 1 complete.
   */
  private byte memoizedIsInitialized = -1;
  public final boolean isInitialized() {
    final byte isInitialized = memoizedIsInitialized;
    if (isInitialized != -1) {
      return isInitialized == 1;
    }

    // auth_method is the only required field, so its presence bit alone decides the result.
    if (!hasAuthMethod()) {
      memoizedIsInitialized = 0;
      return false;
    }
    memoizedIsInitialized = 1;
    return true;
  }

  public void writeTo(final CodedOutputStream output)
                      throws java.io.IOException {
    // Called to fill the size cache before writing; the returned value is not needed here.
    getSerializedSize();
    // Fields are written in field-number order and only when their presence bit is set;
    // auth_method is written as tag 8 followed by the enum's number as a varint.
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      output.writeEnum(1, authMethod_.getNumber());
    }
    if (((bitField0_ & 0x00000002) == 0x00000002)) {
      output.writeInt64(2, heartbeatTimeout_);
    }
    // Unknown fields kept from parsing, including unrecognised auth_method numbers, are written
    // back, so a parse and write round trip keeps them.
    getUnknownFields().writeTo(output);
  }

  /**
   * -1 marks the size as not yet computed; any real size, including 0 for a message with nothing
   * set, is cached.
   */
  private int memoizedSerializedSize = -1;
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      size += CodedOutputStream.computeEnumSize(1, authMethod_.getNumber());
    }
    if (((bitField0_ & 0x00000002) == 0x00000002)) {
      // One tag byte plus a varint: 300000000 lies between 2^28 and 2^35, so it takes 5 varint
      // bytes and the field takes 6 in total, while any negative value takes 10 varint bytes, or
      // 11 in total.
      size += CodedOutputStream.computeInt64Size(2, heartbeatTimeout_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  private static final long serialVersionUID = 0L;
  @Override
  protected java.lang.Object writeReplace()
      throws java.io.ObjectStreamException {
    return super.writeReplace();
  }

  /**
   * Each parseFrom overload merges the whole input into a new builder and finishes with
   * buildParsed, so input without a valid auth_method throws InvalidProtocolBufferException.
   */
  public static HiThere parseFrom(final ByteString data)
      throws InvalidProtocolBufferException {
    return newBuilder().mergeFrom(data).buildParsed();
  }
  public static HiThere parseFrom(
      final ByteString data,
      final ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return newBuilder().mergeFrom(data, extensionRegistry)
             .buildParsed();
  }
  public static HiThere parseFrom(final byte[] data)
      throws InvalidProtocolBufferException {
    return newBuilder().mergeFrom(data).buildParsed();
  }
  public static HiThere parseFrom(
      final byte[] data,
      final ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return newBuilder().mergeFrom(data, extensionRegistry)
             .buildParsed();
  }
  public static HiThere parseFrom(final java.io.InputStream input)
      throws java.io.IOException {
    return newBuilder().mergeFrom(input).buildParsed();
  }
  public static HiThere parseFrom(
      final java.io.InputStream input,
      final ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return newBuilder().mergeFrom(input, extensionRegistry)
             .buildParsed();
  }
  /**
   * Reads one length-prefixed message and returns null instead of a message when
   * mergeDelimitedFrom reports that the stream ended before a message began.
   */
  public static HiThere parseDelimitedFrom(final java.io.InputStream input)
      throws java.io.IOException {
    final Builder builder = newBuilder();
    if (builder.mergeDelimitedFrom(input)) {
      return builder.buildParsed();
    } else {
      return null;
    }
  }
  public static HiThere parseDelimitedFrom(
      final java.io.InputStream input,
      final ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    final Builder builder = newBuilder();
    if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
      return builder.buildParsed();
    } else {
      return null;
    }
  }
  public static HiThere parseFrom(final CodedInputStream input)
      throws java.io.IOException {
    return newBuilder().mergeFrom(input).buildParsed();
  }
  public static HiThere parseFrom(
      final CodedInputStream input,
      final ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return newBuilder().mergeFrom(input, extensionRegistry)
             .buildParsed();
  }

  public static Builder newBuilder() { return Builder.create(); }
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Copies only the fields present in prototype, plus its unknown fields, into a new builder.
   */
  public static Builder newBuilder(final HiThere prototype) {
    return newBuilder().mergeFrom(prototype);
  }
  public Builder toBuilder() { return newBuilder(this); }

  @Override
  protected Builder newBuilderForType(
      final BuilderParent parent) {
    final Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Mutable counterpart with its own field copies and presence bits; the set and clear methods
   * update both and call onChanged, and build or buildPartial copies them into a new HiThere.
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder>
     implements HiThereOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return DeviceAuthenticationProtocol.internal_static_fpb_device_authentication_HiThere_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return DeviceAuthenticationProtocol.internal_static_fpb_device_authentication_HiThere_fieldAccessorTable;
    }

    // Construct using com.bridalio.fpb.device.authentication.HiThere.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(final BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (HiThere.alwaysUseFieldBuilders) {
      }
    }
    private static Builder create() {
      return new Builder();
    }

    @Override
    public Builder clear() {
      // Resets both fields to the same defaults as initFields and clears both presence bits after
      // the base class has reset its own state.
      super.clear();
      authMethod_ = DeviceAuthMethod.SERIAL;
      bitField0_ = (bitField0_ & ~0x00000001);
      heartbeatTimeout_ = 300000000L;
      bitField0_ = (bitField0_ & ~0x00000002);
      return this;
    }

    @Override
    public Builder clone() {
      // Goes through buildPartial, so a builder that still lacks auth_method can be cloned without
      // an exception.
      return create().mergeFrom(buildPartial());
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return HiThere.getDescriptor();
    }

    @Override
    public HiThere getDefaultInstanceForType() {
      return HiThere.getDefaultInstance();
    }

    @Override
    public HiThere build() {
      // Throws UninitializedMessageException when auth_method was never set.
      final HiThere result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    /**
     * Applies the same check as build but reports a missing auth_method as
     * InvalidProtocolBufferException, the exception type the parse methods declare.
     */
    private HiThere buildParsed()
        throws InvalidProtocolBufferException {
      final HiThere result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(
          result).asInvalidProtocolBufferException();
      }
      return result;
    }

    @Override
    public HiThere buildPartial() {
      final HiThere result = new HiThere(this);
      // Presence bits are copied one at a time, but both values are copied whether or not their
      // bit is set. An unset field therefore carries whatever the builder holds, which clear and
      // the clear methods reset to the default.
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
        to_bitField0_ |= 0x00000001;
      }
      result.authMethod_ = authMethod_;
      if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
        to_bitField0_ |= 0x00000002;
      }
      result.heartbeatTimeout_ = heartbeatTimeout_;
      result.bitField0_ = to_bitField0_;
      onBuilt();
      return result;
    }

    @Override
    public Builder mergeFrom(final Message other) {
      // Messages of this exact type take the field-by-field path below, and any other message is
      // merged by the base class.
      if (other instanceof HiThere) {
        return mergeFrom((HiThere)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(final HiThere other) {
      // Merging the default instance would change nothing, so it returns at once.
      if (other == HiThere.getDefaultInstance()) return this;
      // Only present fields overwrite this builder; merging a message that has only
      // heartbeat_timeout set keeps the builder's current auth_method and its presence bit.
      if (other.hasAuthMethod()) {
        setAuthMethod(other.getAuthMethod());
      }
      if (other.hasHeartbeatTimeout()) {
        setHeartbeatTimeout(other.getHeartbeatTimeout());
      }
      this.mergeUnknownFields(other.getUnknownFields());
      return this;
    }

    public final boolean isInitialized() {
      // Applies the same rule as HiThere.isInitialized but without caching, since a builder can
      // still change.
      if (!hasAuthMethod()) {
        
        return false;
      }
      return true;
    }

    public Builder mergeFrom(
        final CodedInputStream input,
        final ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // Starts from the unknown fields already held so that merging keeps them; the combined set
      // is stored back on each exit from the loop.
      final UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder(
          this.getUnknownFields());
      while (true) {
        // A tag packs the field number and wire type as (number << 3) | type, so field 1 as a
        // varint is 8 and field 2 as a varint is 16; readTag returns 0 at the end of input.
        final int tag = input.readTag();
        switch (tag) {
          case 0:
            this.setUnknownFields(unknownFields.build());
            onChanged();
            return this;
          // Any other tag is kept as an unknown field, and a false result from parseUnknownField
          // ends the message.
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
            final int rawValue = input.readEnum();
            // valueOf returns null for numbers the enum does not define; such a number is kept as
            // an unknown varint on field 1 with the presence bit left clear, so buildParsed
            // rejects the message unless a valid auth_method also appears.
            final DeviceAuthMethod value = DeviceAuthMethod.valueOf(rawValue);
            if (value == null) {
              unknownFields.mergeVarintField(1, rawValue);
            } else {
              bitField0_ |= 0x00000001;
              authMethod_ = value;
            }
            break;
          }
          case 16: {
            // A repeated field 2 overwrites the earlier value, so the last one wins; field 1
            // behaves the same way.
            bitField0_ |= 0x00000002;
            heartbeatTimeout_ = input.readInt64();
            break;
          }
        }
      }
    }

    /**
     * Uses the same bit layout as HiThere.bitField0_.
     */
    private int bitField0_;

    // required .fpb.device.authentication.DeviceAuthMethod auth_method = 1;
    private DeviceAuthMethod authMethod_ = DeviceAuthMethod.SERIAL;
    public boolean hasAuthMethod() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    public DeviceAuthMethod getAuthMethod() { return authMethod_; }
    /**
     * Rejects null, so writeTo, which calls getNumber on the stored value, never meets a null;
     * setting a value marks the field present.
     */
    public Builder setAuthMethod(final DeviceAuthMethod value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000001;
      authMethod_ = value;
      onChanged();
      return this;
    }
    /**
     * Clears the presence bit and restores SERIAL, so build fails until auth_method is set again.
     */
    public Builder clearAuthMethod() {
      bitField0_ = (bitField0_ & ~0x00000001);
      authMethod_ = DeviceAuthMethod.SERIAL;
      onChanged();
      return this;
    }

    // optional int64 heartbeat_timeout = 2;
    private long heartbeatTimeout_ = 300000000L;
    public boolean hasHeartbeatTimeout() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public long getHeartbeatTimeout() { return heartbeatTimeout_; }
    /**
     * Accepts any long, including 0 and negatives, and marks the field present even when the value
     * equals the default.
     */
    public Builder setHeartbeatTimeout(final long value) {
      bitField0_ |= 0x00000002;
      heartbeatTimeout_ = value;
      onChanged();
      return this;
    }
    public Builder clearHeartbeatTimeout() {
      bitField0_ = (bitField0_ & ~0x00000002);
      heartbeatTimeout_ = 300000000L;
      onChanged();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:fpb.device.authentication.HiThere)
  }

  static {
    // Built with the no-init constructor and then initFields, so each field holds its default and
    // no presence bit is set; getDefaultInstance and the early return in mergeFrom both use this
    // single instance.
    defaultInstance = new HiThere(true);
    defaultInstance.initFields();
  }

  // @@protoc_insertion_point(class_scope:fpb.device.authentication.HiThere)
}
