/*
 * A checked error for a failed controller method call that keeps the underlying cause.
 */
package com.bridalio.fpb.server;

public class MethodCallFailedException extends Exception {

	public MethodCallFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
