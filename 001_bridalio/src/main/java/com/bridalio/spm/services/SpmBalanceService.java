/*
 * Converts amounts between BigDecimal, long or double and ValueWithGrade, which pairs an integer
 * value with a power-of-ten grade.
 */
package com.bridalio.spm.services;

import com.bridalio.fpb.shared.ValueWithGrade;

import java.math.BigDecimal;

public interface SpmBalanceService {

    public ValueWithGrade convertToValueWithGrade(BigDecimal value);

    public BigDecimal convertFromValueWithGrade(ValueWithGrade valueWithGrade);

    public ValueWithGrade convertToValueWithGrade(long balance);

    public ValueWithGrade convertToValueWithGrade(double balance);
}
