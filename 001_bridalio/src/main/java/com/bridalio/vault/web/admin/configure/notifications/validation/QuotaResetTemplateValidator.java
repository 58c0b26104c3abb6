/*
 * Validates the body of a quota reset notification form as a Spring Validator. The body is checked
 * against the QuotaResetVariable names plus an extra model bound under quotaSubject. Any
 * TemplateCheckException from the check becomes a field error on body.
 */
package com.bridalio.vault.web.admin.configure.notifications.validation;

import com.bridalio.quota.notification.QuotaResetVariable;
import com.bridalio.quota.notification.QuotaSubjectNotificationModel;
import com.bridalio.vault.domain.notification.NotificationType;
import com.bridalio.vault.exception.TemplateCheckException;
import com.bridalio.vault.util.template.TemplateCheckUtil;
import com.bridalio.vault.util.template.TemplateValidationObject;
import com.bridalio.vault.util.template.TemplateVariable;
import com.bridalio.vault.web.admin.configure.notifications.command.QuotaResetCommand;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class QuotaResetTemplateValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		// Requires an exact class match, so subclasses of QuotaResetCommand are not supported.
		return QuotaResetCommand.class.equals(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		QuotaResetCommand notification = (QuotaResetCommand) target;

		try {
			validateNotificationBodyTemplate(NotificationType.QUOTA_RESET, notification.getBody(), QuotaResetVariable.values(),
					extendedTemplateValidationMap());
		} catch (TemplateCheckException e) {
			// The exception's message id serves as both the error code and the default message,
			// and its arguments are passed for message formatting.
			errors.rejectValue("body", e.getMessageId(), e.getArgs(), e.getMessageId());
		}
	}

	private void validateNotificationBodyTemplate(NotificationType type, String body, TemplateVariable[] variables, Map<String, Object> extendedMap) {
		TemplateValidationObject template = new TemplateValidationObject(type.toString(), body, variables, extendedMap);
		TemplateCheckUtil.checkTemplate(template);
	}

	/**
	 * Creates a new map on every validation. The key quotaSubject is the name under which the
	 * template refers to the model.
	 */
	private Map<String, Object> extendedTemplateValidationMap() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("quotaSubject", templateValidationObject());
		return map;
	}

	private QuotaSubjectNotificationModel templateValidationObject() {
		// Constructed from fixed literals and zero amounts, with no data lookup.
		return new QuotaSubjectNotificationModel("1", "jedna", BigInteger.ZERO, BigInteger.ZERO);
	}

}
