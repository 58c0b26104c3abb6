/*
 * Supplies GenericJavaDatePatternConverter with a table for a datetimepicker notation that uses
 * uppercase letters throughout. The private constructor leaves the static convert as the only
 * entry point.
 */
package com.bridalio.appinfrastructure.web.l10n;

import com.google.common.collect.ImmutableMap;
import com.bridalio.appinfrastructure.web.l10n.support.JavaDatePattern;

import java.util.Map;

public class JavaToDatetimepickerDatePatternConverter extends GenericJavaDatePatternConverter {

    /**
     * Static and immutable; months grow from M to MMMM, and days and years become uppercase, so
     * DAY_TWO_DIGIT becomes DD and YEAR_FULL becomes YYYY.
     */
    private static Map<JavaDatePattern, String> translationMap = ImmutableMap.<JavaDatePattern, String>builder()
            .put(JavaDatePattern.MONTH_DIGIT, "M")
            .put(JavaDatePattern.MONTH_TWO_DIGIT, "MM")
            .put(JavaDatePattern.MONTH_SHORT_NAME, "MMM")
            .put(JavaDatePattern.MONTH_FULL_NAME, "MMMM")
            .put(JavaDatePattern.DAY_DIGIT, "D")
            .put(JavaDatePattern.DAY_TWO_DIGIT, "DD")
            .put(JavaDatePattern.YEAR_TWO_DIGITS, "YY")
            .put(JavaDatePattern.YEAR_FULL, "YYYY")
            .build();

    private JavaToDatetimepickerDatePatternConverter() {
    }

    public static String convert(String javaDatePattern) {
        return GenericJavaDatePatternConverter.convert(javaDatePattern, translationMap);
    }
}
