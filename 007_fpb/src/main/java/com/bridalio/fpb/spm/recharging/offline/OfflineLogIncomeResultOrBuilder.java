package com.bridalio.fpb.spm.recharging.offline;

import com.google.protobuf.MessageOrBuilder;

public interface OfflineLogIncomeResultOrBuilder
        extends MessageOrBuilder {

    // required uint64 recharging_session_id = 1;
    /**
     * <code>required uint64 recharging_session_id = 1;</code>
     */
    boolean hasRechargingSessionId();

    /**
     * <code>required uint64 recharging_session_id = 1;</code>
     */
    long getRechargingSessionId();

    // required uint32 sequence_id = 2;
    /**
     * <code>required uint32 sequence_id = 2;</code>
     */
    boolean hasSequenceId();

    /**
     * <code>required uint32 sequence_id = 2;</code>
     */
    int getSequenceId();

    // required OfflineIncomeResult result = 3;
    /**
     * <code>required OfflineIncomeResult result = 3;</code>
     */
    boolean hasResult();

    /**
     * <code>required OfflineIncomeResult result = 3;</code>
     */
    OfflineIncomeResult getResult();

    // optional string fail_message = 4;
    /**
     * <code>optional string fail_message = 4;</code>
     */
    boolean hasFailMessage();

    /**
     * <code>optional string fail_message = 4;</code>
     */
    String getFailMessage();
}
