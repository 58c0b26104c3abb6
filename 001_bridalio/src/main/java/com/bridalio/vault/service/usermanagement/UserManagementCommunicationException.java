/*
 * Unchecked exception carrying a message and, through the first constructor, an underlying cause,
 * so callers need not declare it.
 */
package com.bridalio.vault.service.usermanagement;

public class UserManagementCommunicationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UserManagementCommunicationException(String message, Throwable e) {
		super(message, e);
	}

	public UserManagementCommunicationException(String message) {
		super(message);
	}

}
