package com.bridalio.vault.domain.schedulingperiod;

import javax.persistence.Entity;

/**
 * On the last day of every month.
 */
@Entity
public class PaymentEndOfMonthSchedulingPeriod extends PaymentSchedulingPeriod {

    public static PaymentEndOfMonthSchedulingPeriod of() {
        return new PaymentEndOfMonthSchedulingPeriod();
    }
}
