/*
 * Unchecked exception whose only constructor takes a message and a cause.
 */
package com.bridalio.vault.service.usermanagement;

public class UserNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UserNotFoundException(String message, Throwable e) {
		super(message, e);
	}

}
