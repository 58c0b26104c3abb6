/*
 * Enumerates four constants with wire numbers 1 to 4, converts between constants and numbers, and
 * links each constant to its descriptor in DeviceAuthenticationProtocol. Each constant stores an
 * index, which is its position in the descriptor's value list, and a value, which is its wire
 * number. The number-based lookups return null for numbers outside 1 to 4.
 */
package com.bridalio.fpb.device.authentication;

public enum MessageId
    implements com.google.protobuf.ProtocolMessageEnum {
  HELLO(0, 1),
  HI_THERE(1, 2),
  AUTHENTICATION_REQUEST(2, 3),
  AUTHENTICATION_RESPONSE(3, 4),
  ;
  
  public static final int HELLO_VALUE = 1;
  public static final int HI_THERE_VALUE = 2;
  public static final int AUTHENTICATION_REQUEST_VALUE = 3;
  public static final int AUTHENTICATION_RESPONSE_VALUE = 4;
  
  
  public final int getNumber() { return value; }
  
  /**
   * Returns null for any number outside 1 to 4, so a caller can detect an unknown number instead
   * of getting an exception.
   */
  public static MessageId valueOf(final int value) {
    switch (value) {
      case 1: return HELLO;
      case 2: return HI_THERE;
      case 3: return AUTHENTICATION_REQUEST;
      case 4: return AUTHENTICATION_RESPONSE;
      default: return null;
    }
  }
  
  public static com.google.protobuf.Internal.EnumLiteMap<MessageId>
      internalGetValueMap() {
    return internalValueMap;
  }
  /**
   * Lets the protobuf runtime look up constants by number; it delegates to valueOf and so also
   * yields null for unknown numbers.
   */
  private static com.google.protobuf.Internal.EnumLiteMap<MessageId>
      internalValueMap =
        new com.google.protobuf.Internal.EnumLiteMap<MessageId>() {
          public MessageId findValueByNumber(final int number) {
            return MessageId.valueOf(number);
          }
        };
  
  public final com.google.protobuf.Descriptors.EnumValueDescriptor
      getValueDescriptor() {
    // The descriptor is selected by index, not by wire number, because descriptor values are
    // listed by position: HI_THERE has index 1 but number 2.
    return getDescriptor().getValues().get(index);
  }
  public final com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptorForType() {
    return getDescriptor();
  }
  public static final com.google.protobuf.Descriptors.EnumDescriptor
      getDescriptor() {
    // This enum is the first enum type declared in the protocol's file descriptor.
    return com.bridalio.fpb.device.authentication.DeviceAuthenticationProtocol.getDescriptor().getEnumTypes().get(0);
  }
  
  /**
   * The order must match each constant's index, since valueOf(EnumValueDescriptor) uses the
   * descriptor's index as the array position.
   */
  private static final MessageId[] VALUES = {
    HELLO, HI_THERE, AUTHENTICATION_REQUEST, AUTHENTICATION_RESPONSE, 
  };
  
  public static MessageId valueOf(
      final com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
    // Rejects descriptors of other enum types, whose indexes would select the wrong constant.
    if (desc.getType() != getDescriptor()) {
      throw new java.lang.IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    return VALUES[desc.getIndex()];
  }
  
  private final int index;
  private final int value;
  
  private MessageId(final int index, final int value) {
    this.index = index;
    this.value = value;
  }
  
  // @@protoc_insertion_point(enum_scope:fpb.device.authentication.MessageId)
}
