/*
 * Checks the ValidDBRangeAmount constraint through the default Bean Validation provider: a null
 * amount and amounts with up to ten integer digits pass, including six fraction digits, while
 * eleven integer digits produce one violation for either sign.
 */
package com.bridalio.vault.api.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import javax.validation.Validation;
import javax.validation.Validator;

import org.hibernate.validator.messageinterpolation.ParameterMessageInterpolator;
import org.junit.Test;

public class ValidDBRangeAmountValidatorTest {

    /**
     * The parameter-only interpolator builds messages without an expression language library on
     * the class path.
     */
    private final Validator validator = Validation.byDefaultProvider().configure()
            .messageInterpolator(new ParameterMessageInterpolator()).buildValidatorFactory().getValidator();

    @Test
    public void acceptsMissingAmountAndAmountsOfTenIntegerDigits() {
        assertTrue(validator.validate(new Request(null)).isEmpty());
        assertTrue(validator.validate(new Request("9999999999.999999")).isEmpty());
        assertTrue(validator.validate(new Request("-9999999999.99")).isEmpty());
    }

    @Test
    public void rejectsAmountsBeyondTheDatabaseRange() {
        assertEquals(1, validator.validate(new Request("10000000000")).size());
        // The sign does not help: eleven integer digits fail even when negative.
        assertEquals(1, validator.validate(new Request("-10000000000.5")).size());
    }

    private static class Request {
        @ValidDBRangeAmount
        private final BigDecimal amount;

        Request(String amount) {
            this.amount = amount == null ? null : new BigDecimal(amount);
        }
    }
}
