/*
 * Read-only view of one PeriodicRecharge for admin pages. Plain getters pass straight through to
 * the wrapped entity, while the start date is converted from Joda time into java.time in the JVM
 * default zone. The scheduling period is flattened: getPeriodType names its subtype, and each
 * detail getter returns a value only for the subtypes that carry it and null otherwise. Equality
 * and hash code rest on the entity id alone.
 */
package com.bridalio.vault.web.admin.manage.periodicrecharge.model;

import com.bridalio.vault.domain.DayOfWeek;
import com.bridalio.vault.domain.Month;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.domain.recharge.RechargeState;
import com.bridalio.vault.domain.recharge.RechargeStrategy;
import com.bridalio.vault.domain.schedulingperiod.PaymentDaySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentEndOfMonthSchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentMonthlySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentWeeklySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentYearlySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.SchedulingPeriodType;
import com.bridalio.vault.web.admin.manage.apiuser.model.ApiUserModel;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZonedDateTime;

import org.joda.time.DateTimeZone;

public class PeriodicRechargeModel {
    private PeriodicRecharge delegate;

    public PeriodicRechargeModel(PeriodicRecharge delegate) {
        this.delegate = delegate;
    }

    public Long getId() {
        return delegate.getId();
    }

    public String getName() {
        return delegate.getName();
    }

    /**
     * A new ApiUserModel wrapper is built on every call; nothing is cached.
     */
    public ApiUserModel getMerchant() {
        return new ApiUserModel(delegate.getMerchant());
    }

    /**
     * The date is taken after the zone shift, so the calendar day can differ from the stored one:
     * 23:30 UTC becomes 01:30 the next day when the default zone is UTC+2.
     */
    public LocalDate getStartDate() {
        return getStartDateTime().toLocalDate();
    }

    public ZonedDateTime getStartDateTime() {
        // The Joda DateTime is moved to the default zone, turned into a GregorianCalendar, and
        // then into a ZonedDateTime that keeps that zone.
        return delegate.getStartDate().withZone(DateTimeZone.getDefault()).toGregorianCalendar().toZonedDateTime();
    }

    public BigDecimal getAmount() {
        return delegate.getAmount();
    }

    public String getDescription() {
        return delegate.getDescription();
    }

    public RechargeState getState() {
        return delegate.getState();
    }

    public RechargeStrategy getStrategy() {
        return delegate.getStrategy();
    }

    /**
     * A period of none of these five types yields null, and so does a null period, since
     * instanceof is false for null.
     */
    public SchedulingPeriodType getPeriodType() {
        if (delegate.getPeriod() instanceof PaymentDaySchedulingPeriod) {
            return SchedulingPeriodType.DAY;
        } else if (delegate.getPeriod() instanceof PaymentWeeklySchedulingPeriod) {
            return SchedulingPeriodType.WEEK;
        } else if (delegate.getPeriod() instanceof PaymentMonthlySchedulingPeriod) {
            return SchedulingPeriodType.MONTH;
        } else if (delegate.getPeriod() instanceof PaymentYearlySchedulingPeriod) {
            return SchedulingPeriodType.YEAR;
        } else if (delegate.getPeriod() instanceof PaymentEndOfMonthSchedulingPeriod) {
            return SchedulingPeriodType.END_OF_MONTH;
        } else {
            return null;
        }
    }

    public Integer getNumberOfDays() {
        if (delegate.getPeriod() instanceof PaymentDaySchedulingPeriod) {
            return ((PaymentDaySchedulingPeriod) delegate.getPeriod()).getNumberOfDays();
        } else {
            return null;
        }
    }

    public DayOfWeek getDayOfWeek() {
        if (delegate.getPeriod() instanceof PaymentWeeklySchedulingPeriod) {
            return ((PaymentWeeklySchedulingPeriod) delegate.getPeriod()).getDayOfWeek();
        } else {
            return null;
        }
    }

    /**
     * Monthly and yearly periods both carry a day of month, so either one yields it; a yearly
     * period also needs getMonth to fix the full date.
     */
    public Integer getDayOfMonth() {
        if (delegate.getPeriod() instanceof PaymentMonthlySchedulingPeriod) {
            return ((PaymentMonthlySchedulingPeriod) delegate.getPeriod()).getDayOfMonth();
        } else if (delegate.getPeriod() instanceof PaymentYearlySchedulingPeriod) {
            return ((PaymentYearlySchedulingPeriod) delegate.getPeriod()).getDayOfMonth();
        } else {
            return null;
        }
    }

    public Month getMonth() {
        if (delegate.getPeriod() instanceof PaymentYearlySchedulingPeriod) {
            return ((PaymentYearlySchedulingPeriod) delegate.getPeriod()).getMonth();
        } else {
            return null;
        }
    }

    /**
     * Two models are equal when their recharges have equal ids, whatever the other fields hold, so
     * two loaded copies of the same entity match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PeriodicRechargeModel that = (PeriodicRechargeModel) o;

        return !(delegate != null ? !delegate.getId().equals(that.delegate.getId()) : that.delegate.getId() != null);
    }

    @Override
    public int hashCode() {
        return delegate != null ? delegate.getId().hashCode() : 0;
    }
}
