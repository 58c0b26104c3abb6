/*
 * Supplies GenericJavaDatePatternConverter with a table for a datepicker notation in which numeric
 * months are lowercase m or mm and month names are uppercase M or MM. The private constructor
 * leaves the static convert as the only entry point.
 */
package com.bridalio.appinfrastructure.web.l10n;

import com.google.common.collect.ImmutableMap;
import com.bridalio.appinfrastructure.web.l10n.support.JavaDatePattern;

import java.util.Map;

public class JavaToDatepickerDatePatternConverter extends GenericJavaDatePatternConverter {

    /**
     * Static and immutable, so one table is shared by every call; for example MONTH_TWO_DIGIT
     * becomes mm and MONTH_SHORT_NAME becomes M.
     */
    private static Map<JavaDatePattern, String> translationMap = ImmutableMap.<JavaDatePattern, String>builder()
            .put(JavaDatePattern.MONTH_DIGIT, "m")
            .put(JavaDatePattern.MONTH_TWO_DIGIT, "mm")
            .put(JavaDatePattern.MONTH_SHORT_NAME, "M")
            .put(JavaDatePattern.MONTH_FULL_NAME, "MM")
            .put(JavaDatePattern.DAY_DIGIT, "d")
            .put(JavaDatePattern.DAY_TWO_DIGIT, "dd")
            .put(JavaDatePattern.YEAR_TWO_DIGITS, "yy")
            .put(JavaDatePattern.YEAR_FULL, "yyyy")
            .build();

    private JavaToDatepickerDatePatternConverter() {
    }

    public static String convert(String javaDatePattern) {
        return GenericJavaDatePatternConverter.convert(javaDatePattern, translationMap);
    }
}
