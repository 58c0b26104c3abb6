package com.bridalio.fpb.spm.recharging.configuration;

/**
 * <pre>
 * Recharging device will refuse all cash which state is "refuse".
 * </pre>
 * Enum type: CashItemState
 */
public enum CashItemState
    implements com.google.protobuf.ProtocolMessageEnum {

  /**
   * <pre>
   * Device can accept given 'CashDescriptor'.
   * </pre>
   *
   * <code>ENABLE = 1;</code>
   */
  ENABLE(0, 1),

  /**
   * <pre>
   * Device cannot accept given 'CashDescriptor' but using for computations of 
   * expiration date, balance and surcharge.
   * </pre>
   *
   * <code>DISABLE = 2;</code>
   */
  DISABLE(1, 2),

  /**
   * <pre>
   * Device must send error if it gets this banknote.
   * </pre>
   *
   * <code>REFUSE = 3;</code>
   */
  REFUSE(2, 3),
  ;

  /**
   * <code>ENABLE = 1;</code>
   */
  public static final int ENABLE_VALUE = 1;
  /**
   * <code>DISABLE = 2;</code>
   */
  public static final int DISABLE_VALUE = 2;
  /**
   * <code>REFUSE = 3;</code>
   */
  public static final int REFUSE_VALUE = 3;


  public final int getNumber() {
    return value;
  }

  public static CashItemState valueOf(int value) {
    switch (value) {
      case 1: return ENABLE;
      case 2: return DISABLE;
      case 3: return REFUSE;
      default: return null;
    }
  }

  public static com.google.protobuf.Internal.EnumLiteMap<CashItemState>
      internalGetValueMap() {
    return internalValueMap;
  }
  private static com.google.protobuf.Internal.EnumLiteMap<CashItemState>
      internalValueMap =
        new com.google.protobuf.Internal.EnumLiteMap<CashItemState>() {
          public CashItemState findValueByNumber(int number) {
            return CashItemState.valueOf(number);
          }
        };

  public final com.google.protobuf.Descriptors.EnumValueDescriptor
      getValueDescriptor() {
    return getDescriptor().getValues().get(index);
  }
  public final com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptorForType() {
    return getDescriptor();
  }
  public static final com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptor() {
    return com.bridalio.fpb.spm.recharging.configuration.SpmRechargingConfigurationProtocol.getDescriptor().getEnumTypes().get(1);
  }

  private static final CashItemState[] VALUES = values();

  public static CashItemState valueOf(
      com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
    if (desc.getType() != getDescriptor()) {
      throw new java.lang.IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    return VALUES[desc.getIndex()];
  }

  private final int index;
  private final int value;

  private CashItemState(int index, int value) {
    this.index = index;
    this.value = value;
  }

  // @@protoc_insertion_point(enum_scope:CashItemState)
}
