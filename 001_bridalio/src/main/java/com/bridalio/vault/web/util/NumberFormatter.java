/*
 * Formats a BigDecimal for the given locale with exactly the configured number of fraction digits,
 * which is read again on every call.
 */
package com.bridalio.vault.web.util;

import com.bridalio.vault.util.configuration.ApplicationConfiguration;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Prints amounts for notifications with the configured number of fraction digits.
 */
public class NumberFormatter {

	@Autowired
	private ApplicationConfiguration applicationConfiguration;

	public String print(BigDecimal number, Locale locale) {
		int fractionDigits = applicationConfiguration.getFractionDigits();
		// A fresh NumberFormat per call keeps the format out of shared state. With 2 digits,
		// 1234.5 prints as 1,234.50 for Locale.US.
		NumberFormat format = NumberFormat.getNumberInstance(locale);
		format.setMinimumFractionDigits(fractionDigits);
		format.setMaximumFractionDigits(fractionDigits);
		return format.format(number);
	}
}
