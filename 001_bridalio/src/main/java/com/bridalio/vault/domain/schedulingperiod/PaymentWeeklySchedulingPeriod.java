/*
 * Persists a weekly schedule as a PaymentSchedulingPeriod subclass holding only the weekday.
 */
package com.bridalio.vault.domain.schedulingperiod;

import com.bridalio.vault.domain.DayOfWeek;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Every week on the given day.
 */
@Entity
public class PaymentWeeklySchedulingPeriod extends PaymentSchedulingPeriod {

    /**
     * Uses the project's DayOfWeek enum, not java.time's, and stores it by constant name, so
     * renaming a constant leaves existing rows unreadable.
     */
    @Column(name = "DAY_OF_WEEK")
    @Enumerated(EnumType.STRING)
    private DayOfWeek dayOfWeek;

    public static PaymentWeeklySchedulingPeriod of(DayOfWeek dayOfWeek) {
        PaymentWeeklySchedulingPeriod period = new PaymentWeeklySchedulingPeriod();
        period.dayOfWeek = dayOfWeek;
        return period;
    }

    public DayOfWeek getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(DayOfWeek dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }
}
