package com.bridalio.quota.util;

import com.bridalio.quota.shared.exception.ErrorMessageKey;
import com.bridalio.quota.shared.exception.IllegalInputException;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * Static class holding common validation functions. This is extended version of {@link org.apache.commons.lang3.Validate} class
 */
public class Validate {

    /**
     * Disable instance creation of static class
     */
    private Validate() {
    }

    /**
     * Validate object if is not null
     *
     * @param object           to be validated
     * @param errorCode        error code related to object value
     * @param messageTemplate  template used to build error meesage
     * @param messageArguments variadic arguments to messageTemplate
     */
    public static void notNull(Object object, ErrorMessageKey errorCode, String messageTemplate, Object ... messageArguments) {
        if (object == null) {
            String message = String.format(messageTemplate, messageArguments);
            throw new IllegalInputException(message, errorCode, messageArguments);
        }
    }
    /**
     * Validate object if is not null
     *
     * @param object           to be validated
     * @param messageTemplate  template used to build error meesage
     * @param messageArguments variadic arguments to messageTemplate
     */
    public static void notNull(Object object, String messageTemplate, Object ... messageArguments) {

        notNull(object, ErrorMessageKey.NULL_ARGUMENT, messageTemplate, messageArguments);

    }

    /**
     * Validate if string is not null not empty and not whitespace only
     *
     * @param charSequence     to be validated
     * @param errorCode        error code related to object value
     * @param messageTemplate  template used to build error meesage
     * @param messageArguments variadic arguments to messageTemplate
     */
    public static void notBlank(CharSequence charSequence, ErrorMessageKey errorCode, String messageTemplate, Object ... messageArguments) {
        if (StringUtils.isBlank(charSequence)) {
            String message = String.format(messageTemplate, messageArguments);
            throw new IllegalInputException(message, errorCode, messageArguments);
        }
    }
    
    
    /**
     * Validate if string is not null not empty and not whitespace only
     *
     * @param charSequence     to be validated
     * @param messageTemplate  template used to build error meesage
     * @param messageArguments variadic arguments to messageTemplate
     */
    public static void notBlank(CharSequence charSequence, String messageTemplate, Object ... messageArguments) {
        notBlank(charSequence, ErrorMessageKey.BLANK_ARGUMENT, messageTemplate, messageArguments);
    }

    /**
     * <p>Validate that the specified argument collection is neither {@code null}
     * nor a size of zero (no elements); otherwise throwing an exception
     * with the specified message.
     *
     * <pre>Validate.notEmpty(myCollection, "The collection must not be empty");</pre>
     *
     * @param collection the collection to check, validated not null by this method
     * @param message the {@link String#format(String, Object...)} exception message if invalid, not null
     * @param values the optional values for the formatted exception message
     * @throws IllegalInputException if the collection is {@code null} or empty
     */
    public static void notEmpty(Collection collection,
                                String message, Object... values) {
        if (collection == null || collection.isEmpty()) {
            throw new IllegalInputException(String.format(message, values), ErrorMessageKey.NULL_ARGUMENT, values);
        }
    }

    public static void isTrue(Boolean test, ErrorMessageKey errorCode, String messageTemplate, Object ... messageArguments) {
        if(!test) {
            String message = String.format(messageTemplate, messageArguments);
            throw new IllegalInputException(message, errorCode, messageArguments);
        }
    }

    public static <T extends Enum> void checkEnum(T value, ErrorMessageKey errorCode, String messageTemplate, T ... values) {
        for (T enumValue : values ) {
            if (enumValue.equals(value)) {
                return;
            }
        }
        throw new IllegalInputException(messageTemplate, errorCode);
    }
}
