/*
 * Persists an interval schedule counted in days as a PaymentSchedulingPeriod subclass with a
 * single column.
 */
package com.bridalio.vault.domain.schedulingperiod;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * Every given number of days.
 */
@Entity
public class PaymentDaySchedulingPeriod extends PaymentSchedulingPeriod {

    @Column(name = "NUMBER_OF_DAYS")
    private Integer numberOfDays;

    /**
     * Stored as given; for example, 14 yields a fortnightly period. Because the parameter is an
     * int, the value is never null here, while the setter accepts null.
     */
    public static PaymentDaySchedulingPeriod of(int numberOfDays) {
        PaymentDaySchedulingPeriod period = new PaymentDaySchedulingPeriod();
        period.numberOfDays = numberOfDays;
        return period;
    }

    public Integer getNumberOfDays() {
        return numberOfDays;
    }

    public void setNumberOfDays(Integer numberOfDays) {
        this.numberOfDays = numberOfDays;
    }
}
