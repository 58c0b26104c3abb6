package com.bridalio.fpb.spm.recharging;

import com.google.protobuf.GeneratedMessage;

public final class HeldIncomeProcessingInstruction extends
    GeneratedMessage implements
    HeldIncomeProcessingInstructionOrBuilder {
  // Use HeldIncomeProcessingInstruction.newBuilder() to construct.
  private HeldIncomeProcessingInstruction(Builder builder) {
    super(builder);
  }
  private HeldIncomeProcessingInstruction(boolean noInit) {
  }

  private static final HeldIncomeProcessingInstruction defaultInstance;

  public static HeldIncomeProcessingInstruction getDefaultInstance() {
    return defaultInstance;
  }

  @java.lang.Override
  public HeldIncomeProcessingInstruction getDefaultInstanceForType() {
    return defaultInstance;
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return SpmRechargingProtocol.internal_static_fpb_spm_recharging_HeldIncomeProcessingInstruction_descriptor;
  }

  @java.lang.Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return SpmRechargingProtocol.internal_static_fpb_spm_recharging_HeldIncomeProcessingInstruction_fieldAccessorTable;
  }

  private int bitField0_;
  // required uint64 recharging_session_id = 1;
  public static final int RECHARGING_SESSION_ID_FIELD_NUMBER = 1;
  private long rechargingSessionId_;
  /**
   * <code>required uint64 recharging_session_id = 1;</code>
   */
  public boolean hasRechargingSessionId() {
    return ((bitField0_ & 0x00000001) == 0x00000001);
  }
  /**
   * <code>required uint64 recharging_session_id = 1;</code>
   */
  public long getRechargingSessionId() {
    return rechargingSessionId_;
  }

  // required uint32 sequence_id = 2;
  public static final int SEQUENCE_ID_FIELD_NUMBER = 2;
  private int sequenceId_;
  /**
   * <code>required uint32 sequence_id = 2;</code>
   */
  public boolean hasSequenceId() {
    return ((bitField0_ & 0x00000002) == 0x00000002);
  }
  /**
   * <code>required uint32 sequence_id = 2;</code>
   */
  public int getSequenceId() {
    return sequenceId_;
  }

  // required .fpb.spm.recharging.ProcessingInstruction instruction = 3;
  public static final int INSTRUCTION_FIELD_NUMBER = 3;
  private ProcessingInstruction instruction_;
  /**
   * <code>required .fpb.spm.recharging.ProcessingInstruction instruction = 3;</code>
   */
  public boolean hasInstruction() {
    return ((bitField0_ & 0x00000004) == 0x00000004);
  }
  /**
   * <code>required .fpb.spm.recharging.ProcessingInstruction instruction = 3;</code>
   */
  public ProcessingInstruction getInstruction() {
    return instruction_;
  }

  // optional .fpb.spm.recharging.RefuseReason refuse_reason = 4;
  public static final int REFUSE_REASON_FIELD_NUMBER = 4;
  private RefuseReason refuseReason_;
  /**
   * <code>optional .fpb.spm.recharging.RefuseReason refuse_reason = 4;</code>
   */
  public boolean hasRefuseReason() {
    return ((bitField0_ & 0x00000008) == 0x00000008);
  }
  /**
   * <code>optional .fpb.spm.recharging.RefuseReason refuse_reason = 4;</code>
   */
  public RefuseReason getRefuseReason() {
    return refuseReason_;
  }

  // optional .fpb.shared.LimitsInfo limits = 5;
  public static final int LIMITS_FIELD_NUMBER = 5;
  private com.bridalio.fpb.shared.LimitsInfo limits_;
  /**
   * <code>optional .fpb.shared.LimitsInfo limits = 5;</code>
   */
  public boolean hasLimits() {
    return ((bitField0_ & 0x00000010) == 0x00000010);
  }
  /**
   * <code>optional .fpb.shared.LimitsInfo limits = 5;</code>
   */
  public com.bridalio.fpb.shared.LimitsInfo getLimits() {
    return limits_;
  }
  /**
   * <code>optional .fpb.shared.LimitsInfo limits = 5;</code>
   */
  public com.bridalio.fpb.shared.LimitsInfoOrBuilder getLimitsOrBuilder() {
    return limits_;
  }

  private void initFields() {
    rechargingSessionId_ = 0L;
    sequenceId_ = 0;
    instruction_ = ProcessingInstruction.ACCEPT;
    refuseReason_ = RefuseReason.UNKNOWN;
    limits_ = com.bridalio.fpb.shared.LimitsInfo.getDefaultInstance();
  }
  private byte memoizedIsInitialized = -1;
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized != -1) return isInitialized == 1;

    if (!hasRechargingSessionId()) {
      memoizedIsInitialized = 0;
      return false;
    }
    if (!hasSequenceId()) {
      memoizedIsInitialized = 0;
      return false;
    }
    if (!hasInstruction()) {
      memoizedIsInitialized = 0;
      return false;
    }
    if (hasLimits()) {
      if (!getLimits().isInitialized()) {
        memoizedIsInitialized = 0;
        return false;
      }
    }
    memoizedIsInitialized = 1;
    return true;
  }

  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    getSerializedSize();
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      output.writeUInt64(1, rechargingSessionId_);
    }
    if (((bitField0_ & 0x00000002) == 0x00000002)) {
      output.writeUInt32(2, sequenceId_);
    }
    if (((bitField0_ & 0x00000004) == 0x00000004)) {
      output.writeEnum(3, instruction_.getNumber());
    }
    if (((bitField0_ & 0x00000008) == 0x00000008)) {
      output.writeEnum(4, refuseReason_.getNumber());
    }
    if (((bitField0_ & 0x00000010) == 0x00000010)) {
      output.writeMessage(5, limits_);
    }
    getUnknownFields().writeTo(output);
  }

  private int memoizedSerializedSize = -1;
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      size += com.google.protobuf.CodedOutputStream
        .computeUInt64Size(1, rechargingSessionId_);
    }
    if (((bitField0_ & 0x00000002) == 0x00000002)) {
      size += com.google.protobuf.CodedOutputStream
        .computeUInt32Size(2, sequenceId_);
    }
    if (((bitField0_ & 0x00000004) == 0x00000004)) {
      size += com.google.protobuf.CodedOutputStream
        .computeEnumSize(3, instruction_.getNumber());
    }
    if (((bitField0_ & 0x00000008) == 0x00000008)) {
      size += com.google.protobuf.CodedOutputStream
        .computeEnumSize(4, refuseReason_.getNumber());
    }
    if (((bitField0_ & 0x00000010) == 0x00000010)) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(5, limits_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  private static final long serialVersionUID = 0L;
  @java.lang.Override
  protected java.lang.Object writeReplace()
      throws java.io.ObjectStreamException {
    return super.writeReplace();
  }

  public static HeldIncomeProcessingInstruction parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return newBuilder().mergeFrom(data).buildParsed();
  }
  public static HeldIncomeProcessingInstruction parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return newBuilder().mergeFrom(data, extensionRegistry)
             .buildParsed();
  }
  public static HeldIncomeProcessingInstruction parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return newBuilder().mergeFrom(data).buildParsed();
  }
  public static HeldIncomeProcessingInstruction parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return newBuilder().mergeFrom(data, extensionRegistry)
             .buildParsed();
  }
  public static HeldIncomeProcessingInstruction parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return newBuilder().mergeFrom(input).buildParsed();
  }
  public static HeldIncomeProcessingInstruction parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return newBuilder().mergeFrom(input, extensionRegistry)
             .buildParsed();
  }
  public static HeldIncomeProcessingInstruction parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    Builder builder = newBuilder();
    if (builder.mergeDelimitedFrom(input)) {
      return builder.buildParsed();
    } else {
      return null;
    }
  }
  public static HeldIncomeProcessingInstruction parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    Builder builder = newBuilder();
    if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
      return builder.buildParsed();
    } else {
      return null;
    }
  }
  public static HeldIncomeProcessingInstruction parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return newBuilder().mergeFrom(input).buildParsed();
  }
  public static HeldIncomeProcessingInstruction parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return newBuilder().mergeFrom(input, extensionRegistry)
             .buildParsed();
  }

  public static Builder newBuilder() { return Builder.create(); }
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder(HeldIncomeProcessingInstruction prototype) {
    return newBuilder().mergeFrom(prototype);
  }
  public Builder toBuilder() { return newBuilder(this); }

  @java.lang.Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code fpb.spm.recharging.HeldIncomeProcessingInstruction}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessage.Builder<Builder> implements
      HeldIncomeProcessingInstructionOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return SpmRechargingProtocol.internal_static_fpb_spm_recharging_HeldIncomeProcessingInstruction_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return SpmRechargingProtocol.internal_static_fpb_spm_recharging_HeldIncomeProcessingInstruction_fieldAccessorTable;
    }

    // Construct using HeldIncomeProcessingInstruction.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        getLimitsFieldBuilder();
      }
    }
    private static Builder create() {
      return new Builder();
    }

    public Builder clear() {
      super.clear();
      rechargingSessionId_ = 0L;
      bitField0_ = (bitField0_ & ~0x00000001);
      sequenceId_ = 0;
      bitField0_ = (bitField0_ & ~0x00000002);
      instruction_ = ProcessingInstruction.ACCEPT;
      bitField0_ = (bitField0_ & ~0x00000004);
      refuseReason_ = RefuseReason.UNKNOWN;
      bitField0_ = (bitField0_ & ~0x00000008);
      if (limitsBuilder_ == null) {
        limits_ = com.bridalio.fpb.shared.LimitsInfo.getDefaultInstance();
      } else {
        limitsBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000010);
      return this;
    }

    public Builder clone() {
      return create().mergeFrom(buildPartial());
    }

    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return HeldIncomeProcessingInstruction.getDescriptor();
    }

    public HeldIncomeProcessingInstruction getDefaultInstanceForType() {
      return HeldIncomeProcessingInstruction.getDefaultInstance();
    }

    public HeldIncomeProcessingInstruction build() {
      HeldIncomeProcessingInstruction result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    private HeldIncomeProcessingInstruction buildParsed()
        throws com.google.protobuf.InvalidProtocolBufferException {
      HeldIncomeProcessingInstruction result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(
          result).asInvalidProtocolBufferException();
      }
      return result;
    }

    public HeldIncomeProcessingInstruction buildPartial() {
      HeldIncomeProcessingInstruction result = new HeldIncomeProcessingInstruction(this);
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
      result.instruction_ = instruction_;
      if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
        to_bitField0_ |= 0x00000008;
      }
      result.refuseReason_ = refuseReason_;
      if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
        to_bitField0_ |= 0x00000010;
      }
      if (limitsBuilder_ == null) {
        result.limits_ = limits_;
      } else {
        result.limits_ = limitsBuilder_.build();
      }
      result.bitField0_ = to_bitField0_;
      onBuilt();
      return result;
    }

    public Builder mergeFrom(com.google.protobuf.Message other) {
      if (other instanceof HeldIncomeProcessingInstruction) {
        return mergeFrom((HeldIncomeProcessingInstruction)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(HeldIncomeProcessingInstruction other) {
      if (other == HeldIncomeProcessingInstruction.getDefaultInstance()) return this;
      if (other.hasRechargingSessionId()) {
        setRechargingSessionId(other.getRechargingSessionId());
      }
      if (other.hasSequenceId()) {
        setSequenceId(other.getSequenceId());
      }
      if (other.hasInstruction()) {
        setInstruction(other.getInstruction());
      }
      if (other.hasRefuseReason()) {
        setRefuseReason(other.getRefuseReason());
      }
      if (other.hasLimits()) {
        mergeLimits(other.getLimits());
      }
      this.mergeUnknownFields(other.getUnknownFields());
      return this;
    }

    public final boolean isInitialized() {
      if (!hasRechargingSessionId()) {
        
        return false;
      }
      if (!hasSequenceId()) {
        
        return false;
      }
      if (!hasInstruction()) {
        
        return false;
      }
      if (hasLimits()) {
        if (!getLimits().isInitialized()) {
          
          return false;
        }
      }
      return true;
    }

    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
        com.google.protobuf.UnknownFieldSet.newBuilder(
          this.getUnknownFields());
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            
            this.setUnknownFields(unknownFields.build());
            onChanged();
            return this;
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
            int rawValue = input.readEnum();
            ProcessingInstruction value = ProcessingInstruction.valueOf(rawValue);
            if (value == null) {
              unknownFields.mergeVarintField(3, rawValue);
            } else {
              bitField0_ |= 0x00000004;
              instruction_ = value;
            }
            break;
          }
          case 32: {
            int rawValue = input.readEnum();
            RefuseReason value = RefuseReason.valueOf(rawValue);
            if (value == null) {
              unknownFields.mergeVarintField(4, rawValue);
            } else {
              bitField0_ |= 0x00000008;
              refuseReason_ = value;
            }
            break;
          }
          case 42: {
            com.bridalio.fpb.shared.LimitsInfo.Builder subBuilder = com.bridalio.fpb.shared.LimitsInfo.newBuilder();
            if (hasLimits()) {
              subBuilder.mergeFrom(getLimits());
            }
            input.readMessage(subBuilder, extensionRegistry);
            setLimits(subBuilder.buildPartial());
            break;
          }
        }
      }
    }

    private int bitField0_;

    // required uint64 recharging_session_id = 1;
    private long rechargingSessionId_;
    /**
     * <code>required uint64 recharging_session_id = 1;</code>
     */
    public boolean hasRechargingSessionId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required uint64 recharging_session_id = 1;</code>
     */
    public long getRechargingSessionId() {
      return rechargingSessionId_;
    }
    /**
     * <code>required uint64 recharging_session_id = 1;</code>
     */
    public Builder setRechargingSessionId(long value) {
      bitField0_ |= 0x00000001;
      rechargingSessionId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>required uint64 recharging_session_id = 1;</code>
     */
    public Builder clearRechargingSessionId() {
      bitField0_ = (bitField0_ & ~0x00000001);
      rechargingSessionId_ = 0L;
      onChanged();
      return this;
    }

    // required uint32 sequence_id = 2;
    private int sequenceId_;
    /**
     * <code>required uint32 sequence_id = 2;</code>
     */
    public boolean hasSequenceId() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required uint32 sequence_id = 2;</code>
     */
    public int getSequenceId() {
      return sequenceId_;
    }
    /**
     * <code>required uint32 sequence_id = 2;</code>
     */
    public Builder setSequenceId(int value) {
      bitField0_ |= 0x00000002;
      sequenceId_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>required uint32 sequence_id = 2;</code>
     */
    public Builder clearSequenceId() {
      bitField0_ = (bitField0_ & ~0x00000002);
      sequenceId_ = 0;
      onChanged();
      return this;
    }

    // required .fpb.spm.recharging.ProcessingInstruction instruction = 3;
    private ProcessingInstruction instruction_ = ProcessingInstruction.ACCEPT;
    /**
     * <code>required .fpb.spm.recharging.ProcessingInstruction instruction = 3;</code>
     */
    public boolean hasInstruction() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>required .fpb.spm.recharging.ProcessingInstruction instruction = 3;</code>
     */
    public ProcessingInstruction getInstruction() {
      return instruction_;
    }
    /**
     * <code>required .fpb.spm.recharging.ProcessingInstruction instruction = 3;</code>
     */
    public Builder setInstruction(ProcessingInstruction value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000004;
      instruction_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>required .fpb.spm.recharging.ProcessingInstruction instruction = 3;</code>
     */
    public Builder clearInstruction() {
      bitField0_ = (bitField0_ & ~0x00000004);
      instruction_ = ProcessingInstruction.ACCEPT;
      onChanged();
      return this;
    }

    // optional .fpb.spm.recharging.RefuseReason refuse_reason = 4;
    private RefuseReason refuseReason_ = RefuseReason.UNKNOWN;
    /**
     * <code>optional .fpb.spm.recharging.RefuseReason refuse_reason = 4;</code>
     */
    public boolean hasRefuseReason() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional .fpb.spm.recharging.RefuseReason refuse_reason = 4;</code>
     */
    public RefuseReason getRefuseReason() {
      return refuseReason_;
    }
    /**
     * <code>optional .fpb.spm.recharging.RefuseReason refuse_reason = 4;</code>
     */
    public Builder setRefuseReason(RefuseReason value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000008;
      refuseReason_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>optional .fpb.spm.recharging.RefuseReason refuse_reason = 4;</code>
     */
    public Builder clearRefuseReason() {
      bitField0_ = (bitField0_ & ~0x00000008);
      refuseReason_ = RefuseReason.UNKNOWN;
      onChanged();
      return this;
    }

    // optional .fpb.shared.LimitsInfo limits = 5;
    private com.bridalio.fpb.shared.LimitsInfo limits_ = com.bridalio.fpb.shared.LimitsInfo.getDefaultInstance();
    private com.google.protobuf.SingleFieldBuilder<
        com.bridalio.fpb.shared.LimitsInfo, com.bridalio.fpb.shared.LimitsInfo.Builder, com.bridalio.fpb.shared.LimitsInfoOrBuilder> limitsBuilder_;
    /**
     * <code>optional .fpb.shared.LimitsInfo limits = 5;</code>
     */
    public boolean hasLimits() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional .fpb.shared.LimitsInfo limits = 5;</code>
     */
    public com.bridalio.fpb.shared.LimitsInfo getLimits() {
      if (limitsBuilder_ == null) {
        return limits_;
      } else {
        return limitsBuilder_.getMessage();
      }
    }
    /**
     * <code>optional .fpb.shared.LimitsInfo limits = 5;</code>
     */
    public Builder setLimits(com.bridalio.fpb.shared.LimitsInfo value) {
      if (limitsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        limits_ = value;
        onChanged();
      } else {
        limitsBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000010;
      return this;
    }
    /**
     * <code>optional .fpb.shared.LimitsInfo limits = 5;</code>
     */
    public Builder setLimits(
        com.bridalio.fpb.shared.LimitsInfo.Builder builderForValue) {
      if (limitsBuilder_ == null) {
        limits_ = builderForValue.build();
        onChanged();
      } else {
        limitsBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000010;
      return this;
    }
    /**
     * <code>optional .fpb.shared.LimitsInfo limits = 5;</code>
     */
    public Builder mergeLimits(com.bridalio.fpb.shared.LimitsInfo value) {
      if (limitsBuilder_ == null) {
        if (((bitField0_ & 0x00000010) == 0x00000010) &&
            limits_ != com.bridalio.fpb.shared.LimitsInfo.getDefaultInstance()) {
          limits_ =
            com.bridalio.fpb.shared.LimitsInfo.newBuilder(limits_).mergeFrom(value).buildPartial();
        } else {
          limits_ = value;
        }
        onChanged();
      } else {
        limitsBuilder_.mergeFrom(value);
      }
      bitField0_ |= 0x00000010;
      return this;
    }
    /**
     * <code>optional .fpb.shared.LimitsInfo limits = 5;</code>
     */
    public Builder clearLimits() {
      if (limitsBuilder_ == null) {
        limits_ = com.bridalio.fpb.shared.LimitsInfo.getDefaultInstance();
        onChanged();
      } else {
        limitsBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000010);
      return this;
    }
    /**
     * <code>optional .fpb.shared.LimitsInfo limits = 5;</code>
     */
    public com.bridalio.fpb.shared.LimitsInfo.Builder getLimitsBuilder() {
      bitField0_ |= 0x00000010;
      onChanged();
      return getLimitsFieldBuilder().getBuilder();
    }
    /**
     * <code>optional .fpb.shared.LimitsInfo limits = 5;</code>
     */
    public com.bridalio.fpb.shared.LimitsInfoOrBuilder getLimitsOrBuilder() {
      if (limitsBuilder_ != null) {
        return limitsBuilder_.getMessageOrBuilder();
      } else {
        return limits_;
      }
    }
    /**
     * <code>optional .fpb.shared.LimitsInfo limits = 5;</code>
     */
    private com.google.protobuf.SingleFieldBuilder<
        com.bridalio.fpb.shared.LimitsInfo, com.bridalio.fpb.shared.LimitsInfo.Builder, com.bridalio.fpb.shared.LimitsInfoOrBuilder> 
        getLimitsFieldBuilder() {
      if (limitsBuilder_ == null) {
        limitsBuilder_ = new com.google.protobuf.SingleFieldBuilder<
            com.bridalio.fpb.shared.LimitsInfo, com.bridalio.fpb.shared.LimitsInfo.Builder, com.bridalio.fpb.shared.LimitsInfoOrBuilder>(
                limits_,
                getParentForChildren(),
                isClean());
        limits_ = null;
      }
      return limitsBuilder_;
    }
  }

  static {
    defaultInstance = new HeldIncomeProcessingInstruction(true);
    defaultInstance.initFields();
  }
}
