/*
 * Persists a six-monthly schedule as a PaymentSchedulingPeriod subclass with two columns, day of
 * month and starting month. These are set together by of or one at a time through the setters.
 */
package com.bridalio.vault.domain.schedulingperiod;

import com.bridalio.vault.domain.Month;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Every sixth month on the given day, starting with the given month.
 */
@Entity
public class PaymentBiannualSchedulingPeriod extends PaymentSchedulingPeriod {

    @Column(name = "DAY_OF_MONTH")
    private Integer dayOfMonth;

    /**
     * Stored by constant name of the project's Month enum.
     */
    @Column(name = "MONTH")
    @Enumerated(EnumType.STRING)
    private Month month;

    /**
     * The day arrives as an int, so a period built here never has a null day, although the setter
     * accepts null. Both values are stored as given, so any limit such as 1 to 31 is left to the
     * caller.
     */
    public static PaymentBiannualSchedulingPeriod of(int dayOfMonth, Month month) {
        PaymentBiannualSchedulingPeriod period = new PaymentBiannualSchedulingPeriod();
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
