/*
 * Maps a protobuf enum to Java constants, each carrying its position among the descriptor's values
 * and its wire number. valueOf(int) and the value map convert wire numbers to constants.
 * valueOf(descriptor) and getValueDescriptor convert by position, resolving the descriptor through
 * UserAuthenticationProtocol.
 */
package com.bridalio.fpb.user_authentication;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

/**
 * Protobuf enum {@code CardActivationMethod}
 */
public enum CardActivationMethod implements ProtocolMessageEnum {
	/**
	 * Arguments are (index, value): the position among descriptor values, then the wire number.
	 */
	CA_CAC(0, 1),
	/**
	 * <code>CA_LOGIN = 2;</code>
	 */
	CA_LOGIN(1, 2),
	CA_DS(2, 3);
	
	/**
	 * <code>CA_CAC = 1;</code>
	 */
	public final static int CA_CAC_VALUE = 1;
	/**
	 * <code>CA_LOGIN = 2;</code>
	 */
	public final static int CA_LOGIN_VALUE = 2;
	/**
	 * <code>CA_DS = 3;</code>
	 */
	public final static int CA_DS_VALUE = 3;
	
	public final int	getNumber() {
		return value;
	}
	
	/**
	 * Unknown numbers give null, not an exception: valueOf(2) returns CA_LOGIN, while valueOf(0)
	 * and valueOf(4) return null.
	 */
	public static CardActivationMethod	valueOf(int value) {
		switch (value) {
			case 1: return CA_CAC;
			case 2: return CA_LOGIN;
			case 3: return CA_DS;
			default: return null;
		}
	}
	
	public static Internal.EnumLiteMap<CardActivationMethod>	internalGetValueMap() {
		return internalValueMap;
	}
	private static Internal.EnumLiteMap<CardActivationMethod> internalValueMap =
			new Internal.EnumLiteMap<CardActivationMethod>() {
				@Override
				public CardActivationMethod	findValueByNumber(int value) {
					return CardActivationMethod.valueOf(value);
				}
			};
	
	public static final Descriptors.EnumDescriptor getDescriptor() {
		// Located by position as the fifth enum declared in that protocol's file.
		return UserAuthenticationProtocol.getDescriptor().getEnumTypes().get(4);
	}
	
	/**
	 * A matching descriptor with getIndex() of 1 selects VALUES[1], which is CA_LOGIN.
	 */
	public static CardActivationMethod	valueOf(Descriptors.EnumValueDescriptor desc) {
		if (desc.getType() != getDescriptor()) {
			throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
		}
			return VALUES[desc.getIndex()];
	}
	
	/**
	 * Ordered by index so descriptor positions select constants directly.
	 */
	private static final CardActivationMethod[] VALUES = {
			CA_CAC,
			CA_LOGIN,
			CA_DS
	};
	
	@Override
	public final Descriptors.EnumValueDescriptor getValueDescriptor() {
		// Uses the index, not the wire number, so CA_DS (index 2) gets the third value descriptor.
		return getDescriptor().getValues().get(index);
	}
	
	@Override
	public final Descriptors.EnumDescriptor getDescriptorForType() {
		return getDescriptor();
	}
	private final int index;
	private final int value;
	
	CardActivationMethod(int index, int value) {
		this.index = index;
		this.value = value;
	}
}
