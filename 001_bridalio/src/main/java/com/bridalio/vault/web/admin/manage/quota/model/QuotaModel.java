/*
 * Wraps a Quota for the admin views, reading its limit, threshold, identifiers and scheduling
 * period from the delegate on each call. Only the owner is computed up front, in the two-argument
 * constructor, through a user lookup. The period getters test the runtime class of the delegate's
 * period and return null for fields that kind of period lacks, so a view can ask for every field
 * whatever the period type.
 */
package com.bridalio.vault.web.admin.manage.quota.model;

import com.bridalio.appinfrastructure.scheduling.schedulingperiod.DayOfWeek;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.DaySchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.EndOfMonthSchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.Month;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.MonthlySchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.SchedulingPeriodType;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.WeeklySchedulingPeriod;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.YearlySchedulingPeriod;
import com.bridalio.vault.domain.usermanagement.User;
import com.bridalio.vault.quota.Quota;
import com.bridalio.vault.service.usermanagement.UserManagement;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class QuotaModel {

    private Quota delegate;

    /**
     * Stays null when the one-argument constructor is used, since only the other constructor
     * resolves it.
     */
    private String owner;

    public QuotaModel(Quota delegate) {
        this.delegate = delegate;
    }

    public QuotaModel(Quota quota, UserManagement userManagement) {
        this.delegate = quota;
        this.owner = resolveOwner(quota, userManagement);
    }

    public String getGuid() {
        return delegate.getGuid();
    }

    public String getName() {
        return delegate.getName();
    }

    public BigInteger getLimit() {
        return delegate.getValue();
    }

    public boolean isThresholdEnabled() {
        // A null flag on the quota reads as disabled.
        return delegate.isThresholdEnabled() == null ? false : delegate.isThresholdEnabled();
    }

    public BigInteger getThreshold() {
        return delegate.getThreshold();
    }

    public BigDecimal getThresholdPercent() {
        // A missing threshold or a zero limit yields zero instead of dividing.
        if (delegate.getThreshold() == null || delegate.getValue().equals(BigInteger.ZERO)) {
            return BigDecimal.ZERO;
        }
        // Divides at the scale of the scaled threshold, which is whole numbers here, rounding
        // down: threshold 75 and limit 200 give 7500 / 200 = 37.5, returned as 37.
        return (new BigDecimal(delegate.getThreshold()))
            .multiply(BigDecimal.valueOf(100))
            .divide(new BigDecimal(delegate.getValue()), RoundingMode.FLOOR);
    }

    public String getOwner() {
        return owner;
    }

    /**
     * Builds a new list on each call, wrapping every identifier and sorting by name in ascending
     * natural string order.
     */
    public List<QuotaIdentifierModel> getIdentifiers() {
        return delegate.getIdentifiers().stream()
            .map(QuotaIdentifierModel::new)
            .sorted((o1, o2) -> o1.getName().compareTo(o2.getName()))
            .collect(Collectors.toList());
    }

    /**
     * Gives ANY when the group has more than one identifier or none, and otherwise the constant
     * named by its single identifier. For example, one COLOR identifier in a group yields COLOR,
     * while COLOR and BW together yield ANY. valueOf throws IllegalArgumentException if that name
     * matches no constant.
     */
    public IdentifierName quotaIdentifierName(String group){
        long count = delegate.getIdentifiers().stream().filter(identifier -> group.equals(identifier.getGroup())).count();
        if (count > 1) {
            return IdentifierName.ANY;
        }
        return delegate.getIdentifiers().stream()
            .filter(identifier -> group.equals(identifier.getGroup()))
            .map(identifier -> IdentifierName.valueOf(identifier.getName()))
            .findFirst()
            .orElse(IdentifierName.ANY);
    }

    public SchedulingPeriodType getPeriodType()
    {
        if (delegate.getPeriod() instanceof DaySchedulingPeriod) {
            return SchedulingPeriodType.DAY;
        }
        else if (delegate.getPeriod() instanceof WeeklySchedulingPeriod) {
            return SchedulingPeriodType.WEEK;
        }
        else if (delegate.getPeriod() instanceof MonthlySchedulingPeriod) {
            return SchedulingPeriodType.MONTH;
        }
        else if (delegate.getPeriod() instanceof YearlySchedulingPeriod) {
            return SchedulingPeriodType.YEAR;
        }
        else if (delegate.getPeriod() instanceof EndOfMonthSchedulingPeriod) {
            return SchedulingPeriodType.END_OF_MONTH;
        }

        // Reached when the period is none of the five checked kinds or is null, since instanceof
        // is false for null.
        return null;
    }

    public Integer getNumberOfDays()
    {
        if (delegate.getPeriod() instanceof DaySchedulingPeriod) {
            return ((DaySchedulingPeriod) delegate.getPeriod()).getNumberOfDays();
        }

        return null;
    }

    public DayOfWeek getDayOfWeek()
    {
        if (delegate.getPeriod() instanceof WeeklySchedulingPeriod) {
            return ((WeeklySchedulingPeriod) delegate.getPeriod()).getDayOfWeek();
        }

        return null;
    }

    /**
     * Monthly and yearly periods both carry a day of month, so either one supplies it.
     */
    public Integer getDayOfMonth()
    {
        if (delegate.getPeriod() instanceof MonthlySchedulingPeriod) {
            return ((MonthlySchedulingPeriod) delegate.getPeriod()).getDayOfMonth();
        }
        else if (delegate.getPeriod() instanceof YearlySchedulingPeriod) {
            return ((YearlySchedulingPeriod) delegate.getPeriod()).getDayOfMonth();
        }

        return null;
    }

    public Month getMonth()
    {
        if (delegate.getPeriod() instanceof YearlySchedulingPeriod) {
            return ((YearlySchedulingPeriod) delegate.getPeriod()).getMonth();
        }

        return null;
    }

    /**
     * Without an owner guid the stored email is shown, which may itself be null. With a guid the
     * user's lookup key is shown, or an empty string when no user is found.
     */
    private String resolveOwner(Quota quota, UserManagement userManagement) {
        if (StringUtils.isBlank(quota.getOwnerGuid())) {
            return quota.getOwnerEmail();
        }

        User user = userManagement.getUserById(quota.getOwnerGuid());
        if (user != null) {
            return user.getLookupKey();
        }

        return "";
    }
}
