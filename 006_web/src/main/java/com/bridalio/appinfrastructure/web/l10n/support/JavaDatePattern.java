/*
 * Enumerates the SimpleDateFormat letter runs for month, day and year, each constant holding its
 * exact pattern text, and findByPattern maps a pattern string back to its constant.
 */
package com.bridalio.appinfrastructure.web.l10n.support;

/**
 * <p>{@link java.text.SimpleDateFormat SimpleDateFormat} description
 * of date format patterns is used.
 *
 */
public enum JavaDatePattern implements LexicalToken {

    MONTH_DIGIT("M"),
    MONTH_TWO_DIGIT("MM"),
    MONTH_SHORT_NAME("MMM"),
    MONTH_FULL_NAME("MMMM"),

    DAY_DIGIT("d"),
    DAY_TWO_DIGIT("dd"),

    YEAR_TWO_DIGITS("yy"),
    YEAR_FULL("yyyy");

    private String pattern;

    JavaDatePattern(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public String getValue() {
        return pattern;
    }

    /**
     * Compares case-sensitively against every constant; a string with no exact match, such as
     * "MMMMM", yields null.
     */
    public static JavaDatePattern findByPattern(final String pattern) {
        for (final JavaDatePattern javaDatePattern : values()) {
            if (javaDatePattern.getValue().equals(pattern)) {
                return javaDatePattern;
            }
        }

        return null;
    }
}
