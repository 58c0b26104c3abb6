/*
 * Form-backing object for creating a quota. It holds a required name, limit and scheduling period
 * type. It also holds an optional threshold flag and percentage, an owner string, a list of
 * identifier strings, and the period-specific day count, weekday, day of month and month. The
 * scheduling types come from the shared scheduling package. Bean validation checks only presence,
 * so any relation between the fields is left to the code that consumes the command.
 */
package com.bridalio.vault.web.admin.manage.quota.command;

import com.bridalio.appinfrastructure.scheduling.schedulingperiod.DayOfWeek;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.Month;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.SchedulingPeriodType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

public class CreateQuotaCommand {

	@NotBlank
	private String name;

	@NotNull
	private BigInteger limit;

	private boolean thresholdEnabled;

	/**
	 * Not validated and not tied to thresholdEnabled. A value such as 150 or a null passes even
	 * when the flag is true.
	 */
	private BigDecimal thresholdPercent;

	private String owner;

	/**
	 * Starts empty so an unsubmitted list reads as no identifiers; the list is returned and
	 * replaced by reference.
	 */
	private List<String> identifiers = new ArrayList<>();

	@NotNull
	private SchedulingPeriodType periodType;

	/**
	 * Like the three fields after it, this has no constraint. Which of them a periodType requires
	 * is not enforced in this class.
	 */
	private Integer numberOfDaysPeriod;

	private DayOfWeek dayOfWeek;

	private Integer dayOfMonth;

	private Month month;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigInteger getLimit() {
		return limit;
	}

	public void setLimit(BigInteger limit) {
		this.limit = limit;
	}

	public boolean isThresholdEnabled() {
		return thresholdEnabled;
	}

	public void setThresholdEnabled(boolean thresholdEnabled) {
		this.thresholdEnabled = thresholdEnabled;
	}

	public BigDecimal getThresholdPercent() {
		return thresholdPercent;
	}

	public void setThresholdPercent(BigDecimal thresholdPercent) {
		this.thresholdPercent = thresholdPercent;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public List<String> getIdentifiers() {
		return identifiers;
	}

	public void setIdentifiers(List<String> identifiers) {
		this.identifiers = identifiers;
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
}
