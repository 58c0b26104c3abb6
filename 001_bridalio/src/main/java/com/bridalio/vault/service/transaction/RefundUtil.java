/*
 * Decides whether a refund of a given amount is allowed for a transaction, reading three
 * configuration properties on each call: the number of allowed refunds, and the length and unit of
 * the refund window. isRefundPossible only negates refundNotPossible, which combines the
 * individual checks, and minimumRefundDate turns the window into a cutoff counted back from the
 * current UTC time. The ConfigurationService must be set through the setter before any check runs.
 */
package com.bridalio.vault.service.transaction;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.domain.administration.RefundPeriodUnitType;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.util.configuration.ConfigurationProperties;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class RefundUtil {

    private ConfigurationService configuration;

    public boolean isRefundPossible(DateTime date, BigDecimal transactionAmount, BigDecimal alreadyRefundedAmount,
                                    BigDecimal amountToRefund) {
        return !refundNotPossible(date, transactionAmount, alreadyRefundedAmount, amountToRefund);
    }

    public boolean refundNotPossible(DateTime date, BigDecimal transactionAmount, BigDecimal alreadyRefundedAmount,
                                     BigDecimal amountToRefund) {

        BigDecimal newRefundedAmount = alreadyRefundedAmount.add(amountToRefund);

        // Any one true condition blocks the refund. Because && binds tighter than ||, the ONE
        // setting blocks only once something has already been refunded. Example: with a
        // transaction of 100 and 60 already refunded, a request for 50 gives 110, which exceeds
        // 100 and is refused, while a request for 40 reaches exactly 100 and passes.
        return getNumberOfRefunds() == NumberOfRefunds.NONE
                || getNumberOfRefunds() == NumberOfRefunds.ONE && transactionHasBeenRefunded(alreadyRefundedAmount)
                || date.isBefore(minimumRefundDate())
                || transactionIsCompletelyRefunded(transactionAmount, alreadyRefundedAmount)
                || refundWillExceedTransactionAmount(transactionAmount, newRefundedAmount);
    }

    public DateTime minimumRefundDate() {
        int amount = configuration.getProperty(ConfigurationProperties.ALLOWED_TIME_FOR_REFUND_VALUE);
        RefundPeriodUnitType type = configuration.getProperty(ConfigurationProperties.ALLOWED_TIME_FOR_REFUND_TYPE);

        // A window of 3 MONTHS yields now minus three months, and a transaction dated strictly
        // before that cutoff is refused.
        switch (type) {
            case YEARS:
                return DateUtil.nowUtc().minusYears(amount);
            case MONTHS:
                return DateUtil.nowUtc().minusMonths(amount);
            case WEEKS:
                return DateUtil.nowUtc().minusWeeks(amount);
            case DAYS:
                return DateUtil.nowUtc().minusDays(amount);

            default:
                throw new IllegalStateException("Unknown RefundPeriodUnitType " + type.name());
        }
    }

    private boolean transactionHasBeenRefunded(BigDecimal alreadyRefundedAmount) {
        return alreadyRefundedAmount.compareTo(BigDecimal.ZERO) != 0;
    }

    private boolean refundWillExceedTransactionAmount(BigDecimal transactionAmount, BigDecimal newRefundedAmount) {
        return transactionAmount.compareTo(newRefundedAmount) < 0;
    }

    private boolean transactionIsCompletelyRefunded(BigDecimal transactionAmount, BigDecimal alreadyRefundedAmount) {
        return transactionAmount.compareTo(alreadyRefundedAmount) == 0;
    }

    private NumberOfRefunds getNumberOfRefunds() {
        return configuration.getProperty(ConfigurationProperties.NUMBER_OF_ALLOWED_REFUNDS);
    }

    public void setConfiguration(ConfigurationService configuration) {
        this.configuration = configuration;
    }
}
