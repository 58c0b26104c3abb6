/*
 * Rounds an amount to a multiple of the configured smallest withdrawable amount using the
 * configured rounding type, and reports both the rounded value and how far it moved. round splits
 * the value into a multiple and a remainder. getRoundingResult then chooses up or down by type,
 * and the answer comes back in an immutable RoundingResult.
 */
package com.bridalio.vault.util;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.domain.cashdesk.RoundingType;
import com.bridalio.vault.util.configuration.ConfigurationProperties;

import java.math.BigDecimal;

import org.springframework.beans.factory.annotation.Autowired;

public class RoundingUtil {

	private static final BigDecimal TWO = BigDecimal.valueOf(2);

	@Autowired
	private ConfigurationService configuration;

	/**
	 * @return roundingDifference positive -> increase, negative -> decrease
	 */
	public RoundingResult round(BigDecimal value) {
		RoundingType roundingType = configuration.getProperty(ConfigurationProperties.ROUNDING_TYPE);
		BigDecimal smallestWithdrawableAmount = configuration.getProperty(ConfigurationProperties.SMALLEST_WITHDRAWABLE_AMOUNT);
		// A zero step returns the value unchanged and skips remainder, which would throw
		// ArithmeticException on division by zero.
		if (smallestWithdrawableAmount.signum() == 0) {
			return new RoundingResult(value, BigDecimal.ZERO);
		}
		BigDecimal remainder = value.remainder(smallestWithdrawableAmount);
		BigDecimal roundedValue = value.subtract(remainder);
		return getRoundingResult(roundedValue, remainder, roundingType, smallestWithdrawableAmount);
	}

	private RoundingResult getRoundingResult(BigDecimal roundedValue, BigDecimal remainder, RoundingType roundingType, BigDecimal smallestWithdrawableAmount) {
		if (remainder.compareTo(BigDecimal.ZERO) != 0) {
			switch (roundingType) {
				case ARITHMETIC:
					// Half the step or more rounds up. With step 0.50 and value 7.30, the
					// remainder 0.30 is at least 0.25, so the result is 7.50 with a difference of
					// 0.20; FLOOR would give 7.00 and -0.30.
					if (remainder.compareTo(smallestWithdrawableAmount.divide(TWO)) >= 0) {
						return roundUp(roundedValue, smallestWithdrawableAmount, remainder);
					} else {
						return roundDown(roundedValue, remainder);
					}
				case FLOOR:
					return roundDown(roundedValue, remainder);
				case CEILING:
					return roundUp(roundedValue, smallestWithdrawableAmount, remainder);
				default:
					throw new IllegalStateException("Invalid roundingType [" + roundingType + "]");
			}
		} else {
			// An exact multiple is returned as it is, with a zero difference, whatever the
			// rounding type.
			return new RoundingResult(roundedValue, BigDecimal.ZERO);
		}
	}

	private RoundingResult roundDown(BigDecimal roundedValue, BigDecimal remainder) {
		return new RoundingResult(roundedValue, remainder.negate());
	}

	private RoundingResult roundUp(BigDecimal roundedValue, BigDecimal smallestWithdrawableAmount, BigDecimal remainder) {
		return new RoundingResult(roundedValue.add(smallestWithdrawableAmount), smallestWithdrawableAmount.subtract(remainder));
	}

	public static class RoundingResult {
		public final BigDecimal roundedValue;
		/**
		 * Always equals roundedValue minus the input value, so it is positive when the value was
		 * rounded up and zero when it was left unchanged.
		 */
		public final BigDecimal roundingDifference;

		public RoundingResult(BigDecimal roundedValue, BigDecimal roundingDifference) {
			this.roundedValue = roundedValue;
			this.roundingDifference = roundingDifference;
		}
	}
}
