/*
 * Form-backing object for creating a periodic recharge. It holds a name, a recharge strategy, an
 * amount and a merchant, all required. The schedule is a required period type and start date, plus
 * optional period-specific fields: a day count, day of week, day of month and month. Bean
 * validation checks only presence, so which period fields a given type needs, and what range they
 * take, is left to whatever consumes the command.
 */
package com.bridalio.vault.web.admin.manage.periodicrecharge.command;

import com.bridalio.vault.domain.DayOfWeek;
import com.bridalio.vault.domain.Month;
import com.bridalio.vault.domain.recharge.RechargeState;
import com.bridalio.vault.domain.recharge.RechargeStrategy;
import com.bridalio.vault.domain.schedulingperiod.SchedulingPeriodType;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;
import org.joda.time.LocalDate;
import org.springframework.format.annotation.DateTimeFormat;

public class CreatePeriodicRechargeCommand {

    @NotBlank
    private String name;

    @NotNull
    private RechargeStrategy strategy;

    @NotNull
    private BigDecimal amount;

    @NotNull
    private SchedulingPeriodType periodType;

    /**
     * The four period-specific fields have no constraints. A dayOfMonth of 0 or 40, for example,
     * is not rejected here.
     */
    private Integer numberOfDaysPeriod;

    /**
     * Uses the application's own DayOfWeek and Month types from the domain package, not the
     * java.time enums.
     */
    private DayOfWeek dayOfWeek;

    private Integer dayOfMonth;

    private Month month;

    /**
     * This is a Joda LocalDate, unlike the java.time dates in the filter models. The ISO.DATE
     * pattern parses request values such as 2021-01-15.
     */
    @NotNull
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate startDate;

    @NotNull
    private RechargeState state;

    private String description;

    /**
     * Required, so every recharge created through this form is bound to one merchant.
     */
    @NotNull
    private Long merchantId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RechargeStrategy getStrategy() {
        return strategy;
    }

    public void setStrategy(RechargeStrategy strategy) {
        this.strategy = strategy;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public SchedulingPeriodType getPeriodType() {
        return periodType;
    }

    public void setPeriodType(SchedulingPeriodType periodType) {
        this.periodType = periodType;
    }

    public Integer getNumberOfDaysPeriod() {
        return numberOfDaysPeriod;
    }

    public void setNumberOfDaysPeriod(Integer numberOfDaysPeriod) {
        this.numberOfDaysPeriod = numberOfDaysPeriod;
    }

    public DayOfWeek getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(DayOfWeek dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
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

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public RechargeState getState() {
        return state;
    }

    public void setState(RechargeState state) {
        this.state = state;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }
}
