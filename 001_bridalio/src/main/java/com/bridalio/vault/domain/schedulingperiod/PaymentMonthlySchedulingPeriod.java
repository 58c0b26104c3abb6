/*
 * Persists a monthly schedule as a PaymentSchedulingPeriod subclass holding only the day of the
 * month.
 */
package com.bridalio.vault.domain.schedulingperiod;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * Every month on the given day.
 */
@Entity
public class PaymentMonthlySchedulingPeriod extends PaymentSchedulingPeriod {

    @Column(name = "DAY_OF_MONTH")
    private Integer dayOfMonth;

    /**
     * The int parameter rules out null here, though the setter allows it. The day is stored as
     * given, with no range check in this class.
     */
    public static PaymentMonthlySchedulingPeriod of(int dayOfMonth) {
        PaymentMonthlySchedulingPeriod period = new PaymentMonthlySchedulingPeriod();
        period.dayOfMonth = dayOfMonth;
        return period;
    }

    public Integer getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(Integer dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }
}
