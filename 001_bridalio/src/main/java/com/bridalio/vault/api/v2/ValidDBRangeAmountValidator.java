/*
 * Accepts a BigDecimal whose absolute value is below ten to the tenth, and accepts null; for
 * example 9999999999.99 passes and -10000000000 fails.
 */
package com.bridalio.vault.api.v2;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ValidDBRangeAmountValidator implements ConstraintValidator<ValidDBRangeAmount, BigDecimal> {

    private static final BigDecimal LIMIT = BigDecimal.TEN.pow(10);

    @Override
    public void initialize(ValidDBRangeAmount constraintAnnotation) {
    }

    @Override
    public boolean isValid(BigDecimal amount, ConstraintValidatorContext context) {
        return amount == null || amount.abs().compareTo(LIMIT) < 0;
    }
}
