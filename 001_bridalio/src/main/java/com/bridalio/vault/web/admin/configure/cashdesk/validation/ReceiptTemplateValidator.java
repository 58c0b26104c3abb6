/*
 * Spring Validator for receipt edit commands. It passes the command's concrete class name,
 * submitted template text and variable set to TemplateCheckUtil, and turns a
 * TemplateCheckException into an error on the template field.
 */
package com.bridalio.vault.web.admin.configure.cashdesk.validation;

import com.bridalio.vault.exception.TemplateCheckException;
import com.bridalio.vault.util.template.TemplateCheckUtil;
import com.bridalio.vault.util.template.TemplateValidationObject;
import com.bridalio.vault.util.template.TemplateVariable;
import com.bridalio.vault.web.admin.configure.cashdesk.command.EditReceiptCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class ReceiptTemplateValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		// isAssignableFrom accepts EditReceiptCommand and every subclass, including the deposit,
		// refund and withdrawal commands.
		return EditReceiptCommand.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		EditReceiptCommand receipt = (EditReceiptCommand) target;
		try {
			validateNotificationBodyTemplate(target.getClass().getTypeName(), receipt.getTemplate(),
					receipt.getVariables());
		} catch (TemplateCheckException e) {
			// The message id serves as both error code and default message, and the exception's
			// arguments fill its placeholders.
			errors.rejectValue("template", e.getMessageId(), e.getArgs(), e.getMessageId());
		}
	}

	private void validateNotificationBodyTemplate(String type, String body, TemplateVariable[] variables) {
		TemplateValidationObject template = new TemplateValidationObject(type, body, variables);
		TemplateCheckUtil.checkTemplate(template);
	}

}
