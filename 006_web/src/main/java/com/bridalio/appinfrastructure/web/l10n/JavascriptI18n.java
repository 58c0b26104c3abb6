/*
 * Derives the locale-specific settings a JavaScript front end needs: two picker date patterns, the
 * decimal separator and the first day of the week. Both pattern getters take the locale's Java
 * date pattern for the style chosen by the first character of dateTimeStyle and pass it through
 * the matching converter.
 */
package com.bridalio.appinfrastructure.web.l10n;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavascriptI18n {

	private static Logger LOGGER = LoggerFactory.getLogger(JavascriptI18n.class);

	private String dateTimeStyle;
	private Locale locale;

	public JavascriptI18n(String dateTimeStyle, Locale locale) {
		this.dateTimeStyle = dateTimeStyle;
		this.locale = locale;
	}

    public String getDatepickerPattern() {
        return JavaToDatepickerDatePatternConverter.convert(getJavaDatePattern());
    }

    public String getDatetimepickerPattern() {
        return JavaToDatetimepickerDatePatternConverter.convert(getJavaDatePattern());
    }

    public String getDecimalSeparator () {
        String localizedDecimalSeparator = String.valueOf(DecimalFormatSymbols.getInstance(locale).getDecimalSeparator());
    	return localizedDecimalSeparator;
    }

    public String firstDayOfWeek() {
    	// Calendar numbers days from SUNDAY as 1, so subtracting one gives a zero-based index with
    	// Sunday as 0; a locale whose week starts on Monday yields "1".
    	return "" + (Calendar.getInstance(locale).getFirstDayOfWeek() - 1);
    }

	private static int getDateStyle(String dateTimeStyle) {
		// Blank or null input logs an error and falls back to MEDIUM instead of throwing.
		if (StringUtils.isBlank(dateTimeStyle)) {
			LOGGER.error("Datetime style cannot be blank. DateFormat MEDIUM is returned.");
			return DateFormat.MEDIUM;
		}
		// Only the first character picks the date style; any later characters are ignored here.
		char dateStyle = dateTimeStyle.charAt(0);
		switch (dateStyle) {
			case 'F':
				return DateFormat.FULL;
			case 'L':
				return DateFormat.LONG;
			case 'M':
				return DateFormat.MEDIUM;
			case 'S':
				return DateFormat.SHORT;
			case '-':
				LOGGER.error("JDK style {@code -} is not supported. DateFormat MEDIUM is returned.");
				return DateFormat.MEDIUM;
			default:
				LOGGER.error("Invalid style character: {}. DateFormat MEDIUM is returned.", dateStyle);
				return DateFormat.MEDIUM;
		}
	}

	private String getJavaDatePattern() {
		int dateStyle = getDateStyle(dateTimeStyle);
        // The cast needs the DateFormat returned for this locale to be a SimpleDateFormat,
        // otherwise a ClassCastException is thrown; toPattern then gives the letters the
        // converters split.
        String javaDatePattern = ((SimpleDateFormat) DateFormat.getDateInstance(dateStyle, locale)).toPattern();
        return javaDatePattern;
    }
}
