/*
 * Checks that Java date patterns are rewritten into the field letters of two picker widgets, both
 * through the locale-driven JavascriptI18n getters and through the two converters called directly.
 */
package com.bridalio.appinfrastructure.web.l10n;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class DatePatternConverterTest {

    @Test
    public void givesPickerPatternsOfLocaleDateFormat() {
        JavascriptI18n i18n = new JavascriptI18n(null, Locale.US);

        assertEquals("M d, yyyy", i18n.getDatepickerPattern());
        assertEquals("MMM D, YYYY", i18n.getDatetimepickerPattern());
    }

    @Test
    public void translatesEachFieldAndKeepsSeparators() {
        // The dots are separators and pass through unchanged, while "MM" becomes "mm" for the
        // datepicker and stays "MM" for the datetimepicker.
        assertEquals("dd.mm.yy", JavaToDatepickerDatePatternConverter.convert("dd.MM.yy"));
        assertEquals("DD.MM.YY", JavaToDatetimepickerDatePatternConverter.convert("dd.MM.yy"));
        assertEquals("d. MM yyyy", JavaToDatepickerDatePatternConverter.convert("d. MMMM yyyy"));
        assertEquals("D. MMMM YYYY", JavaToDatetimepickerDatePatternConverter.convert("d. MMMM yyyy"));
    }
}
