/*
 * Static helpers that build Joda DateTime values in UTC, either from the current instant or from a
 * java.time calendar date.
 */
package com.bridalio.vault.util;

import java.time.LocalDate;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateUtil {

	private DateUtil() {
		// utility class
	}

	public static DateTime nowUtc() {
		return DateTime.now(DateTimeZone.UTC);
	}

	public static DateTime toUtc(LocalDate date) {
		// A null date gives null; otherwise the result is midnight UTC of that calendar date.
		return date != null ? new DateTime(date.getYear(), date.getMonthValue(), date.getDayOfMonth(), 0, 0, DateTimeZone.UTC) : null;
	}

	public static DateTime toUtcPlusOneDay(LocalDate date) {
		return date != null ? toUtc(date).plusDays(1) : null;
	}

}
