package com.bridalio.vault.api.v2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The amount fits the amount columns of the database (at most 10 integer digits); null is valid.
 */
@Documented
@Constraint(validatedBy = ValidDBRangeAmountValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidDBRangeAmount {

    String message() default "amount must be greater than -10000000000 and less than 10000000000";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
