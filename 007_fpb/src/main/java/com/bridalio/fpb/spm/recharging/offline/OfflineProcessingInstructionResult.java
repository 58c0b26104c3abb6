/*
 * Lists the five outcomes of an offline processing instruction as a protocol buffer enum, each
 * constant pairing its position in the enum descriptor with the number used on the wire.
 * valueOf(int) and the value map turn wire numbers into constants and return null for numbers they
 * do not know. getValueDescriptor and valueOf(descriptor) translate through the descriptor
 * position instead.
 */
package com.bridalio.fpb.spm.recharging.offline;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

public enum OfflineProcessingInstructionResult
        implements ProtocolMessageEnum {
    /**
     * The first argument is the descriptor index and the second is the wire number, so each wire
     * number is one more than its index.
     */
    ACCEPT_OK(0, 1),
    ACCEPT_FAILED(1, 2),
    REFUSE_OK(2, 3),
    REFUSE_FAILED(3, 4),
    UNKNOWN(4, 5),
    ;

    public static final int ACCEPT_OK_VALUE = 1;
    public static final int ACCEPT_FAILED_VALUE = 2;
    public static final int REFUSE_OK_VALUE = 3;
    public static final int REFUSE_FAILED_VALUE = 4;
    public static final int UNKNOWN_VALUE = 5;


    public final int getNumber() {
        return value;
    }

    /**
     * For example, valueOf(3) returns REFUSE_OK, while 0 or 6 return null, so callers must handle
     * null.
     */
    public static OfflineProcessingInstructionResult valueOf(int value) {
        switch (value) {
            case 1:
                return ACCEPT_OK;
            case 2:
                return ACCEPT_FAILED;
            case 3:
                return REFUSE_OK;
            case 4:
                return REFUSE_FAILED;
            case 5:
                return UNKNOWN;
            default:
                return null;
        }
    }

    public static Internal.EnumLiteMap<OfflineProcessingInstructionResult>
    internalGetValueMap() {
        return internalValueMap;
    }

    private static Internal.EnumLiteMap<OfflineProcessingInstructionResult>
            internalValueMap =
            new Internal.EnumLiteMap<OfflineProcessingInstructionResult>() {
                public OfflineProcessingInstructionResult findValueByNumber(int number) {
                    return OfflineProcessingInstructionResult.valueOf(number);
                }
            };

    public final Descriptors.EnumValueDescriptor
    getValueDescriptor() {
        return getDescriptor().getValues().get(index);
    }

    public final Descriptors.EnumDescriptor
    getDescriptorForType() {
        return getDescriptor();
    }

    /**
     * This enum is the third one (index 2) declared in the protocol's file descriptor.
     */
    public static final Descriptors.EnumDescriptor
    getDescriptor() {
        return SpmOfflineRechargingProtocol.getDescriptor().getEnumTypes().get(2);
    }

    /**
     * Ordered by index, so VALUES[desc.getIndex()] picks the matching constant.
     */
    private static final OfflineProcessingInstructionResult[] VALUES = {
            ACCEPT_OK, ACCEPT_FAILED, REFUSE_OK, REFUSE_FAILED, UNKNOWN,
    };

    public static OfflineProcessingInstructionResult valueOf(
            Descriptors.EnumValueDescriptor desc) {
        // Rejects descriptors of any other enum type, whose indexes would map to the wrong
        // constant.
        if (desc.getType() != getDescriptor()) {
            throw new IllegalArgumentException(
                    "EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.getIndex()];
    }

    private final int index;
    private final int value;

    private OfflineProcessingInstructionResult(int index, int value) {
        this.index = index;
        this.value = value;
    }
}
