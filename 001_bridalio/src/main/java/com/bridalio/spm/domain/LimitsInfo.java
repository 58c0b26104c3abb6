/*
 * Holds two BigDecimal limit amounts, named max and up-to, and is built through of.
 */
package com.bridalio.spm.domain;

import java.math.BigDecimal;

public class LimitsInfo {

    private BigDecimal maxLimit;
    private BigDecimal upToLimit;

    /**
     * Either argument may be null; neither is checked against the other.
     */
    public static LimitsInfo of(BigDecimal maxLimit, BigDecimal upToLimit) {
        LimitsInfo limitsInfo = new LimitsInfo();
        limitsInfo.setMaxLimit(maxLimit);
        limitsInfo.setUpToLimit(upToLimit);
        return limitsInfo;
    }

    public BigDecimal getMaxLimit() {
        return maxLimit;
    }

    public void setMaxLimit(BigDecimal maxLimit) {
        this.maxLimit = maxLimit;
    }

    public BigDecimal getUpToLimit() {
        return upToLimit;
    }

    public void setUpToLimit(BigDecimal upToLimit) {
        this.upToLimit = upToLimit;
    }
}
