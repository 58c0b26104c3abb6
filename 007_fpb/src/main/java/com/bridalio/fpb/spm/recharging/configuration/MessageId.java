/*
 * Maps the wire numbers 1 to 4 to their enum constants and back. It also ties each constant to its
 * value descriptor through a position index into the first enum type of the
 * SpmRechargingConfigurationProtocol file descriptor. Lookup by number goes through valueOf(int),
 * which internalValueMap also uses. Lookup by descriptor reads VALUES at the descriptor's index.
 */
package com.bridalio.fpb.spm.recharging.configuration;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

public enum MessageId
    implements ProtocolMessageEnum {

  /**
   * Each constant takes (index, value): index is its position in the descriptor's value list and
   * in VALUES, value is its wire number; for example ONLINE_SESSION_PARAMETERS has index 2 and
   * number 3.
   */
  CASH_SUPPORT_UPDATE_REQUEST(0, 1),

  CASH_SUPPORT_UPDATE_RESPONSE(1, 2),

  ONLINE_SESSION_PARAMETERS(2, 3),

  ONLINE_SESSION_PARAMETERS_CONFIRMATION(3, 4),
  ;

  public static final int CASH_SUPPORT_UPDATE_REQUEST_VALUE = 1;
  public static final int CASH_SUPPORT_UPDATE_RESPONSE_VALUE = 2;
  public static final int ONLINE_SESSION_PARAMETERS_VALUE = 3;
  public static final int ONLINE_SESSION_PARAMETERS_CONFIRMATION_VALUE = 4;


  public final int getNumber() { return value; }

  public static MessageId valueOf(final int value) {
    switch (value) {
      case 1: return CASH_SUPPORT_UPDATE_REQUEST;
      case 2: return CASH_SUPPORT_UPDATE_RESPONSE;
      case 3: return ONLINE_SESSION_PARAMETERS;
      case 4: return ONLINE_SESSION_PARAMETERS_CONFIRMATION;
      // Numbers outside 1 to 4, such as 0 or 5, give null instead of an exception, so callers must
      // check the result.
      default: return null;
    }
  }

  public static Internal.EnumLiteMap<MessageId>
      internalGetValueMap() {
    return internalValueMap;
  }
  private static Internal.EnumLiteMap<MessageId>
      internalValueMap =
        new Internal.EnumLiteMap<MessageId>() {
          public MessageId findValueByNumber(final int number) {
            return MessageId.valueOf(number);
          }
        };

  public final Descriptors.EnumValueDescriptor
      getValueDescriptor() {
    // The value comes by position, so the constants' index arguments must follow the order of
    // values in the descriptor, or the wrong descriptor is returned.
    return getDescriptor().getValues().get(index);
  }
  public final Descriptors.EnumDescriptor
      getDescriptorForType() {
    return getDescriptor();
  }
  public static final Descriptors.EnumDescriptor
      getDescriptor() {
    return SpmRechargingConfigurationProtocol.getDescriptor().getEnumTypes().get(0);
  }

  private static final MessageId[] VALUES = {
    CASH_SUPPORT_UPDATE_REQUEST, CASH_SUPPORT_UPDATE_RESPONSE, ONLINE_SESSION_PARAMETERS, ONLINE_SESSION_PARAMETERS_CONFIRMATION, 
  };

  public static MessageId valueOf(
      final Descriptors.EnumValueDescriptor desc) {
    if (desc.getType() != getDescriptor()) {
      throw new IllegalArgumentException(
        "EnumValueDescriptor is not for this type.");
    }
    // The descriptor's index is used directly as an array position, so VALUES must list the
    // constants in index order.
    return VALUES[desc.getIndex()];
  }

  private final int index;
  private final int value;

  private MessageId(final int index, final int value) {
    this.index = index;
    this.value = value;
  }

}
