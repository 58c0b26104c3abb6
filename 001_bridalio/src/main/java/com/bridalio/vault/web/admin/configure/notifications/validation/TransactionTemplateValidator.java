/*
 * Validates the body of a transaction notification form as a Spring Validator, checking it only
 * against the TransactionVariable names. Unlike the quota reset and transaction history
 * validators, it supplies no extra model map. A TemplateCheckException becomes a field error on
 * body, with its message id used as both code and default message.
 */
package com.bridalio.vault.web.admin.configure.notifications.validation;

import com.bridalio.vault.domain.notification.NotificationType;
import com.bridalio.vault.exception.TemplateCheckException;
import com.bridalio.vault.util.notification.TransactionVariable;
import com.bridalio.vault.util.template.TemplateCheckUtil;
import com.bridalio.vault.util.template.TemplateValidationObject;
import com.bridalio.vault.util.template.TemplateVariable;
import com.bridalio.vault.web.admin.configure.notifications.command.TransactionCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class TransactionTemplateValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		// Requires an exact class match, so supports rejects subclasses of TransactionCommand.
		return TransactionCommand.class.equals(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		TransactionCommand notification = (TransactionCommand) target;

		try {
			validateNotificationBodyTemplate(NotificationType.TRANSACTION, notification.getBody(), TransactionVariable.values());
		} catch (TemplateCheckException e) {
			errors.rejectValue("body", e.getMessageId(), e.getArgs(), e.getMessageId());
		}
	}

	private void validateNotificationBodyTemplate(NotificationType type, String body, TemplateVariable[] variables) {
		// Uses the three-argument TemplateValidationObject constructor, which passes no extended
		// map.
		TemplateValidationObject template = new TemplateValidationObject(type.toString(), body, variables);
		TemplateCheckUtil.checkTemplate(template);
	}

}
