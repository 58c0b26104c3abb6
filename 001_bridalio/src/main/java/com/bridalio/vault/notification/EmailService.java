package com.bridalio.vault.notification;

import com.bridalio.vault.domain.notification.Email;

public interface EmailService {

	/**
	 * Sends given Email.
	 * 
	 * @param email
	 * @return null when the email was sent, otherwise a description of the problem
	 */
	String sendEmail(Email email);

}
