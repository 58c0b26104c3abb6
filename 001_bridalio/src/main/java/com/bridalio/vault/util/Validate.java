package com.bridalio.vault.util;

import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * Provide utility methods which are using for arguments validation.
 */
public class Validate {

    private Validate() {
    }

    /**
     * Check if the provided argument is not null.
     *
     * @param object provided argument to check
     * @param errorMessageKey an instance of {@link ErrorMessageKey} message key
     * @param message message template which is used to create an exception if object is null
     * @param errorMessageArgs values to fill the template arguments
     */
    public static void notNull(Object object, ErrorMessageKey errorMessageKey, String message,
            Object... errorMessageArgs) {
        if (object == null) {
            throw new IllegalInputException(String.format(message, errorMessageArgs), errorMessageKey,
                    errorMessageArgs);
        }
    }

    /**
     * Check if the provided argument is not null.
     *
     * @param object provided argument to check
     * @param message message template which is used to create exception if object is null
     * @param errorMessageArgs values to fill the template arguments
     */
    public static void notNull(Object object, String message, Object... errorMessageArgs) {
        notNull(object, ErrorMessageKey.NULL_ARGUMENT, message, errorMessageArgs);
    }

    /**
     * Check if the provided string is not blank.
     *
     * @param sequence        provided string
     * @param errorMessageKey an instance of {@link ErrorMessageKey} message key
     * @param message          message template which is used to create an exception if sequence is blank
     * @param errorMessageArgs values to fill the template arguments
     */
    public static void notBlank(CharSequence sequence, ErrorMessageKey errorMessageKey, String message,
            Object... errorMessageArgs) {
        if (StringUtils.isBlank(sequence)) {
            throw new IllegalInputException(String.format(message, errorMessageArgs), errorMessageKey,
                    errorMessageArgs);
        }
    }

    /**
     * Check if the provided string is not blank.
     *
     * @param sequence        provided string
     * @param message          message template which is used to create an exception if sequence is blank
     * @param errorMessageArgs values to fill the template arguments
     */
    public static void notBlank(CharSequence sequence, String message,
            Object... errorMessageArgs) {
        notBlank(sequence, ErrorMessageKey.BLANK_ARGUMENT, message, errorMessageArgs);
    }

    /**
     * Check if the provided collection is not empty.
     * @param collection a collection to check
     * @param message message template which is used to create an exception if collection is null or empty
     * @param errorMessageArgs values to fill the template arguments
     */
    public static void notEmpty(Collection collection, String message, Object... errorMessageArgs) {
        if (collection == null || collection.isEmpty()) {
            throw new IllegalInputException(String.format(message, errorMessageArgs), ErrorMessageKey.NULL_ARGUMENT,
                    errorMessageArgs);
        }

    }

    /**
     * Check if expression is true.
     *
     * @param test            a boolean expression
     * @param errorMessageKey an instance of {@link ErrorMessageKey} message key
     * @param message         message template which is used to create an exception if test is false
     * @param errorMessageArgs values to fill the template arguments
     */
    public static void isTrue(Boolean test, ErrorMessageKey errorMessageKey, String message, Object... errorMessageArgs) {
        if (!test) {
            throw new IllegalInputException(String.format(message, errorMessageArgs), errorMessageKey,
                    errorMessageArgs);
        }
    }

    /**
     * Check if enum is one of excpected values
     * @param value enum value to check
     * @param errorMessageKey an instance of {@link ErrorMessageKey} message key
     * @param message message template which is used to create an exception
     * @param expextedValues excpected enum values
     */
    public static <T extends Enum> void checkEnum(T value, ErrorMessageKey errorMessageKey, String message,  T ... expextedValues) {
        for (T t : expextedValues) {

            if (t.equals(value)) {
                return;
            }

        }
        throw new IllegalInputException(message, errorMessageKey);
    }

}
