/*
 * Persists a three-monthly schedule as a PaymentSchedulingPeriod subclass with a day-of-month
 * column and a starting-month column. They are set together by of or separately through the
 * setters.
 */
package com.bridalio.vault.domain.schedulingperiod;

import com.bridalio.vault.domain.Month;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Every third month on the given day, starting with the given month.
 */
@Entity
public class PaymentQuarterlySchedulingPeriod extends PaymentSchedulingPeriod {

    @Column(name = "DAY_OF_MONTH")
    private Integer dayOfMonth;

    /**
     * Stored by constant name of the project's Month enum, so renaming a constant breaks existing
     * rows.
     */
    @Column(name = "MONTH")
    @Enumerated(EnumType.STRING)
    private Month month;

    /**
     * The int day means a period built here never has a null day, although the setter accepts
     * null. Values are stored as given, so any range limit is up to the caller.
     */
    public static PaymentQuarterlySchedulingPeriod of(int dayOfMonth, Month month) {
        PaymentQuarterlySchedulingPeriod period = new PaymentQuarterlySchedulingPeriod();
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
