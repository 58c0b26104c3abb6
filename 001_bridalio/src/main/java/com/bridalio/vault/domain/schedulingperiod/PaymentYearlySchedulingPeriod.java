/*
 * Persists a yearly schedule as a PaymentSchedulingPeriod subclass with a day-of-month column and
 * a month column. They are set together by of or one at a time through the setters.
 */
package com.bridalio.vault.domain.schedulingperiod;

import com.bridalio.vault.domain.Month;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Every year on the given day of the given month.
 */
@Entity
public class PaymentYearlySchedulingPeriod extends PaymentSchedulingPeriod {

    @Column(name = "DAY_OF_MONTH")
    private Integer dayOfMonth;

    /**
     * Stored by constant name of the project's Month enum.
     */
    @Column(name = "MONTH")
    @Enumerated(EnumType.STRING)
    private Month month;

    /**
     * Both values are stored as given, with no check that the day exists in that month. A request
     * for the 30th of February is kept unchanged. The int day keeps it non-null here only.
     */
    public static PaymentYearlySchedulingPeriod of(int dayOfMonth, Month month) {
        PaymentYearlySchedulingPeriod period = new PaymentYearlySchedulingPeriod();
        period.dayOfMonth = dayOfMonth;
        period.month = month;
        return period;
    }

    public Integer getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(Integer dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public Month getMonth() {
        return month;
    }

    public void setMonth(Month month) {
        this.month = month;
    }
}
