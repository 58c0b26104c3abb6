/*
 * Converts between decimals and ValueWithGrade by moving the decimal scale into the grade, so that
 * value × 10^grade equals the amount; long and double inputs go through BigDecimal first.
 */
package com.bridalio.spm.services;

import com.bridalio.fpb.shared.ValueWithGrade;

import java.math.BigDecimal;

import org.springframework.stereotype.Component;

@Component
public class SpmBalanceServiceImpl implements SpmBalanceService {

    @Override
    public ValueWithGrade convertToValueWithGrade(BigDecimal value) {
        // Shifts the unscaled digits into an integer: 12.34 (scale 2) becomes 1234 with grade -2,
        // and trailing zeros stay, so 12.50 gives 1250 and -2.
        BigDecimal tmp = value.scaleByPowerOfTen(value.scale());
        long longValue = tmp.longValue();
        int grade = -1 * value.scale();
        ValueWithGrade ret = ValueWithGrade.newBuilder()
                .setValue(longValue)
                .setGrade(grade)
                .build();
        return ret;
    }

    @Override
    public BigDecimal convertFromValueWithGrade(ValueWithGrade valueWithGrade) {
        BigDecimal bd = new BigDecimal(valueWithGrade.getValue());
        // Inverse of the conversion above: value 1234 with grade -2 gives 12.34 at scale 2.
        bd = bd.scaleByPowerOfTen(valueWithGrade.getGrade());
        return bd;
    }

    @Override
    public ValueWithGrade convertToValueWithGrade(long balance) {
        // A long has scale 0, so the result is the balance itself with grade 0.
        return convertToValueWithGrade(BigDecimal.valueOf(balance));
    }

    @Override
    public ValueWithGrade convertToValueWithGrade(double balance) {
        // BigDecimal.valueOf(double) uses the double's string form, so 0.1 gives value 1, grade
        // -1, and 100.0 gives 1000, grade -1.
        return convertToValueWithGrade(BigDecimal.valueOf(balance));
    }

}
