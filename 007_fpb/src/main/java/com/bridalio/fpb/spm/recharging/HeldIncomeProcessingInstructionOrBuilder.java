package com.bridalio.fpb.spm.recharging;

public interface HeldIncomeProcessingInstructionOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  /**
   * <code>required uint64 recharging_session_id = 1;</code>
   */
  boolean hasRechargingSessionId();
  /**
   * <code>required uint64 recharging_session_id = 1;</code>
   */
  long getRechargingSessionId();

  /**
   * <code>required uint32 sequence_id = 2;</code>
   */
  boolean hasSequenceId();
  /**
   * <code>required uint32 sequence_id = 2;</code>
   */
  int getSequenceId();

  /**
   * <code>required .fpb.spm.recharging.ProcessingInstruction instruction = 3;</code>
   */
  boolean hasInstruction();
  /**
   * <code>required .fpb.spm.recharging.ProcessingInstruction instruction = 3;</code>
   */
  ProcessingInstruction getInstruction();

  /**
   * <code>optional .fpb.spm.recharging.RefuseReason refuse_reason = 4;</code>
   */
  boolean hasRefuseReason();
  /**
   * <code>optional .fpb.spm.recharging.RefuseReason refuse_reason = 4;</code>
   */
  RefuseReason getRefuseReason();

  /**
   * <code>optional .fpb.shared.LimitsInfo limits = 5;</code>
   */
  boolean hasLimits();
  /**
   * <code>optional .fpb.shared.LimitsInfo limits = 5;</code>
   */
  com.bridalio.fpb.shared.LimitsInfo getLimits();
  /**
   * <code>optional .fpb.shared.LimitsInfo limits = 5;</code>
   */
  com.bridalio.fpb.shared.LimitsInfoOrBuilder getLimitsOrBuilder();
}
