/*
 * Keeps whole-run figures for one method. Count, min, max, mean and sum come from summary
 * statistics that store no single values. The median comes from a separate window of period
 * medians fed in at each reset.
 */
package com.bridalio.vault.util.monitoring;

import org.apache.commons.math3.stat.descriptive.SynchronizedDescriptiveStatistics;
import org.apache.commons.math3.stat.descriptive.SynchronizedSummaryStatistics;

/**
 * Collection of statistics about single method, for the whole time the application is deployed.
 *
 * @see BusinessMethodProfilingAspect
 */
public class TotalMethodStatistics {
    private SynchronizedSummaryStatistics totalStats = new SynchronizedSummaryStatistics();
    /**
     * Window of 2000: once full, each new period median pushes out the oldest, so the median
     * covers the latest 2000 non-empty periods.
     */
    private SynchronizedDescriptiveStatistics totalMedians = new SynchronizedDescriptiveStatistics(2000);

    public void updateMedian(double median) {
        totalMedians.addValue(median);
    }

    public void update(long elapsedTimeMs) {
        totalStats.addValue(elapsedTimeMs);
    }

    public double getMax() {
        return totalStats.getMax();
    }

    public double getMin() {
        return totalStats.getMin();
    }

    public double getMean() {
        return totalStats.getMean();
    }

    public double getSum() {
        return totalStats.getSum();
    }

    public long getCount() {
        return totalStats.getN();
    }

    /**
     * NaN until a period that had calls has been reset at least once.
     */
    public double getMedian() {
        return totalMedians.getPercentile(50);
    }
}
