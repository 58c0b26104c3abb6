/*
 * Date helpers: the current Joda time, the first weekday for the current locale, and ISO date
 * strings for Joda or java.time values.
 */
package com.bridalio.quota.web.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.ReadableInstant;
import org.joda.time.ReadablePartial;
import org.joda.time.format.ISODateTimeFormat;
import org.springframework.context.i18n.LocaleContextHolder;

public class DateTimeSupport {

	public DateTime now() {
		return DateTime.now();
	}

	public int firstDayOfWeek() {
		// Takes the locale from LocaleContextHolder and returns a Calendar constant such as
		// Calendar.SUNDAY (1) or Calendar.MONDAY (2).
		return Calendar.getInstance(LocaleContextHolder.getLocale()).getFirstDayOfWeek();
	}

	/**
	 * Prints only the date part as yyyy-MM-dd, using an instant's own zone; other types, including
	 * java.time LocalDateTime, and null give null.
	 */
	public String isoDate(Object datetime) {
		if (datetime instanceof ReadablePartial) {
			return ISODateTimeFormat.date().print((ReadablePartial) datetime);
		} else if (datetime instanceof ReadableInstant) {
			return ISODateTimeFormat.date().print((ReadableInstant) datetime);
		} else if (datetime instanceof LocalDate) {
			return ((LocalDate) datetime).format(DateTimeFormatter.ISO_DATE);
		}

		return null;
	}
}
