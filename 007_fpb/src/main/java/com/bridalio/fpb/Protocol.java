/*
 * Defines the protocol identifiers as a protobuf enum in which each constant carries two numbers:
 * its position among the descriptor's values and its number on the wire. Incoming numbers are
 * turned back into constants by valueOf(int), which protobuf parsing reaches through
 * internalGetValueMap. Descriptor lookups go through the Protocols file descriptor, so first use
 * of getDescriptor runs that class's static initialization. The index field links each constant to
 * its value descriptor in both directions: getValueDescriptor reads by index, and
 * valueOf(descriptor) indexes the cached values array.
 */
package com.bridalio.fpb;

/**
 * Protobuf enum {@code fpb.Protocol}
 */
public enum Protocol
        implements com.google.protobuf.ProtocolMessageEnum {
    /**
     * <code>FPB_CONTROL = 1;</code>
     */
    FPB_CONTROL(0, 1),
    /**
     * <code>FPB_EMBEDDED = 2;</code>
     */
    FPB_EMBEDDED(1, 2),
    /**
     * <code>DEVICE_AUTHENTICATION = 102;</code>
     */
    DEVICE_AUTHENTICATION(2, 102),
    /**
     * <code>FEATURES_NEGOTIATION = 103;</code>
     */
    FEATURES_NEGOTIATION(3, 103),
    /**
     * <code>SYSTEM_INFORMATION = 104;</code>
     */
    SYSTEM_INFORMATION(4, 104),
    /**
     * <code>USER_SESSION_CONTROL = 106;</code>
     */
    USER_SESSION_CONTROL(5, 106),
    /**
     * <code>USER_AUTHENTICATION = 107;</code>
     */
    USER_AUTHENTICATION(6, 107),
    /**
     * <code>USER_INFORMATION = 108;</code>
     */
    USER_INFORMATION(7, 108),
    /**
     * <code>SPM_RECHARGING = 109;</code>
     */
    SPM_RECHARGING(8, 109),
    /**
     * <code>SPM_RECHARGING_CONFIGURATION = 110;</code>
     */
    SPM_RECHARGING_CONFIGURATION(9, 110),
    /**
     * <code>SPM_OFFLINE_RECHARGING = 111;</code>
     */
    SPM_OFFLINE_RECHARGING(10, 111),
    /**
     * <code>DIGITAL_SIGNATURE = 112;</code>
     */
    DIGITAL_SIGNATURE(11, 112),
    /**
     * <code>SPM_CLOSURE = 113;</code>
     */
    SPM_CLOSURE(12, 113),
    /**
     * <code>TIME_SYNC = 114;</code>
     */
    TIME_SYNC(13, 114),
    /**
     * <code>USER_SESSION_CONFIGURATION = 115;</code>
     */
    USER_SESSION_CONFIGURATION(14, 115),
    /**
     * <code>HEARTBEAT = 116;</code>
     */
    HEARTBEAT(15, 116),
    /**
     * <code>DUMMY = 9999;</code>
     */
    DUMMY(16, 9999),
    /**
     * The first constructor argument of each constant runs 0 to 16 in declaration order and must
     * stay in step with the order of values in the descriptor, because both descriptor conversions
     * look values up by that index.
     */
    ;

    /**
     * <code>FPB_CONTROL = 1;</code>
     */
    public static final int FPB_CONTROL_VALUE = 1;
    /**
     * <code>FPB_EMBEDDED = 2;</code>
     */
    public static final int FPB_EMBEDDED_VALUE = 2;
    /**
     * <code>DEVICE_AUTHENTICATION = 102;</code>
     */
    public static final int DEVICE_AUTHENTICATION_VALUE = 102;
    /**
     * <code>FEATURES_NEGOTIATION = 103;</code>
     */
    public static final int FEATURES_NEGOTIATION_VALUE = 103;
    /**
     * <code>SYSTEM_INFORMATION = 104;</code>
     */
    public static final int SYSTEM_INFORMATION_VALUE = 104;
    /**
     * <code>USER_SESSION_CONTROL = 106;</code>
     */
    public static final int USER_SESSION_CONTROL_VALUE = 106;
    /**
     * <code>USER_AUTHENTICATION = 107;</code>
     */
    public static final int USER_AUTHENTICATION_VALUE = 107;
    /**
     * <code>USER_INFORMATION = 108;</code>
     */
    public static final int USER_INFORMATION_VALUE = 108;
    /**
     * <code>SPM_RECHARGING = 109;</code>
     */
    public static final int SPM_RECHARGING_VALUE = 109;
    /**
     * <code>SPM_RECHARGING_CONFIGURATION = 110;</code>
     */
    public static final int SPM_RECHARGING_CONFIGURATION_VALUE = 110;
    /**
     * <code>SPM_OFFLINE_RECHARGING = 111;</code>
     */
    public static final int SPM_OFFLINE_RECHARGING_VALUE = 111;
    /**
     * <code>DIGITAL_SIGNATURE = 112;</code>
     */
    public static final int DIGITAL_SIGNATURE_VALUE = 112;
    /**
     * <code>SPM_CLOSURE = 113;</code>
     */
    public static final int SPM_CLOSURE_VALUE = 113;
    /**
     * <code>TIME_SYNC = 114;</code>
     */
    public static final int TIME_SYNC_VALUE = 114;
    /**
     * <code>USER_SESSION_CONFIGURATION = 115;</code>
     */
    public static final int USER_SESSION_CONFIGURATION_VALUE = 115;
    /**
     * <code>HEARTBEAT = 116;</code>
     */
    public static final int HEARTBEAT_VALUE = 116;
    /**
     * <code>DUMMY = 9999;</code>
     */
    public static final int DUMMY_VALUE = 9999;


    /**
     * Gives the wire number, not the position, so DEVICE_AUTHENTICATION yields 102 while its index
     * is 2.
     */
    public final int getNumber() {
        return value;
    }

    /**
     * Numbers without a constant, such as 3, 105 or 117, fall to the default branch and return
     * null instead of throwing, so every caller must handle null for unknown input.
     */
    public static Protocol valueOf(int value) {
        switch (value) {
            case 1:
                return FPB_CONTROL;
            case 2:
                return FPB_EMBEDDED;
            case 102:
                return DEVICE_AUTHENTICATION;
            case 103:
                return FEATURES_NEGOTIATION;
            case 104:
                return SYSTEM_INFORMATION;
            case 106:
                return USER_SESSION_CONTROL;
            case 107:
                return USER_AUTHENTICATION;
            case 108:
                return USER_INFORMATION;
            case 109:
                return SPM_RECHARGING;
            case 110:
                return SPM_RECHARGING_CONFIGURATION;
            case 111:
                return SPM_OFFLINE_RECHARGING;
            case 112:
                return DIGITAL_SIGNATURE;
            case 113:
                return SPM_CLOSURE;
            case 114:
                return TIME_SYNC;
            case 115:
                return USER_SESSION_CONFIGURATION;
            case 116:
                return HEARTBEAT;
            case 9999:
                return DUMMY;
            default:
                return null;
        }
    }

    /**
     * Exposes the number-to-constant mapping that protobuf uses when reading this enum from the
     * wire.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<Protocol>
    internalGetValueMap() {
        return internalValueMap;
    }

    /**
     * Delegates to valueOf(int), so an unknown number gives null here too.
     */
    private static com.google.protobuf.Internal.EnumLiteMap<Protocol>
            internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<Protocol>() {
                public Protocol findValueByNumber(int number) {
                    return Protocol.valueOf(number);
                }
            };

    /**
     * Selects the value descriptor at this constant's index, for example position 13 for
     * TIME_SYNC.
     */
    public final com.google.protobuf.Descriptors.EnumValueDescriptor
    getValueDescriptor() {
        return getDescriptor().getValues().get(index);
    }

    public final com.google.protobuf.Descriptors.EnumDescriptor
    getDescriptorForType() {
        return getDescriptor();
    }

    /**
     * Protocol is the first enum type, at position 0, declared in the Protocols file descriptor.
     */
    public static final com.google.protobuf.Descriptors.EnumDescriptor
    getDescriptor() {
        return Protocols.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * values() returns a new array on each call, so it is cached once here; its order matches the
     * index arguments because the constants are declared in index order.
     */
    private static final Protocol[] VALUES = values();

    public static Protocol valueOf(
            com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
        // The descriptor is compared by identity with this enum's own, so values from any other
        // enum type are rejected.
        if (desc.getType() != getDescriptor()) {
            throw new java.lang.IllegalArgumentException(
                    "EnumValueDescriptor is not for this type.");
        }
        // A matching descriptor at index 16, for example, returns DUMMY.
        return VALUES[desc.getIndex()];
    }

    /**
     * Position of the constant within the descriptor's list of values.
     */
    private final int index;
    /**
     * Number sent on the wire and returned by getNumber.
     */
    private final int value;

    private Protocol(int index, int value) {
        this.index = index;
        this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:fpb.Protocol)
}
