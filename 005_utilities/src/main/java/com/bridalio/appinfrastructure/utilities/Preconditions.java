/*
 * Static argument guards: null checks throw IllegalArgumentException, while check throws whatever
 * exception the caller's supplier builds.
 */
package com.bridalio.appinfrastructure.utilities;

import java.util.function.Supplier;

public class Preconditions {
	
	public static void requireNotNull(Object arg) {
		if (arg == null) throw new IllegalArgumentException(); 
	}

	public static void requireNotNull(Object arg, String message) {
		if (arg == null) throw new IllegalArgumentException(message);
	}
	
	/**
	 * The supplier runs only when the condition fails, so passing checks build no exception.
	 */
	public static <E extends Exception> void check(boolean condition, Supplier<E> exceptionSupplier) throws E {
		if (!condition) {
			throw exceptionSupplier.get();
		}
	}
}
