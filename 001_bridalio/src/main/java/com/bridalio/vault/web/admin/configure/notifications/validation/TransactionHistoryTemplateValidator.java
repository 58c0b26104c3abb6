/*
 * Validates the body of a transaction history notification form as a Spring Validator. The body is
 * checked against every TransactionHistoryVariable plus a CustomerAccountEventModel bound under
 * transaction. A TemplateCheckException from the check becomes a field error on body, with the
 * exception's message id used as both code and default message. The model is rebuilt on each call
 * and is handed the injected NumberFormatter.
 */
package com.bridalio.vault.web.admin.configure.notifications.validation;

import com.bridalio.vault.domain.notification.NotificationType;
import com.bridalio.vault.exception.TemplateCheckException;
import com.bridalio.vault.notification.CustomerAccountEventModel;
import com.bridalio.vault.util.notification.TransactionHistoryVariable;
import com.bridalio.vault.util.template.TemplateCheckUtil;
import com.bridalio.vault.util.template.TemplateValidationObject;
import com.bridalio.vault.util.template.TemplateVariable;
import com.bridalio.vault.web.admin.configure.notifications.command.TransactionHistoryCommand;
import com.bridalio.vault.web.util.NumberFormatter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class TransactionHistoryTemplateValidator implements Validator {

	/**
	 * Set by the container through field injection and passed to the model constructor. An
	 * instance created with new outside Spring leaves it null.
	 */
	@Autowired
	private NumberFormatter numberFormatter;

	@Override
	public boolean supports(Class<?> clazz) {
		// Requires an exact class match, so subclasses of TransactionHistoryCommand are not
		// supported.
		return TransactionHistoryCommand.class.equals(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		TransactionHistoryCommand notification = (TransactionHistoryCommand) target;

		try {
			validateNotificationBodyTemplate(NotificationType.TRANSACTION_HISTORY, notification.getBody(), TransactionHistoryVariable.values(),
					extendedTemplateValidationMap());
		} catch (TemplateCheckException e) {
			errors.rejectValue("body", e.getMessageId(), e.getArgs(), e.getMessageId());
		}
	}

	private void validateNotificationBodyTemplate(NotificationType type, String body, TemplateVariable[] variables, Map<String, Object> extendedMap) {
		TemplateValidationObject template = new TemplateValidationObject(type.toString(), body, variables, extendedMap);
		TemplateCheckUtil.checkTemplate(template);
	}

	/**
	 * A fresh map per validation with the single key transaction.
	 */
	private Map<String, Object> extendedTemplateValidationMap() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("transaction", templateValidationObject());
		return map;
	}

	private CustomerAccountEventModel templateValidationObject() {
		// Uses Locale.US and passes null as the third constructor argument. The date is the
		// current time, the three amounts are zero and the text fields are fixed literals.
		CustomerAccountEventModel account = new CustomerAccountEventModel(Locale.US, numberFormatter, null);
		account.setDate(DateTime.now());
		account.setCustomerUsername("customer-test");
		account.setDescription("description-test");
		account.setAmount(BigDecimal.ZERO);
		account.setPersonalAmount(BigDecimal.ZERO);
		account.setVirtualAmount(BigDecimal.ZERO);
		account.setMerchantName("merchant-test");
		return account;
	}

}
