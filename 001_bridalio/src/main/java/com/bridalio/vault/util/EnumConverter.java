/*
 * Rebuilds an enum constant in another enum type by matching its constant name.
 */
package com.bridalio.vault.util;

public class EnumConverter {

	public static <T extends Enum<T>, F extends Enum<F>> T convert(F source, Class<T> clazz) {
		return Enum.valueOf(clazz, source.name());
	}

}
