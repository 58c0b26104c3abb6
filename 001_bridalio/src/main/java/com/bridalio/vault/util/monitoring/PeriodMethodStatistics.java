/*
 * Wraps one thread-safe Commons Math DescriptiveStatistics that keeps every timing of the period,
 * so percentiles are computed from all stored values. The holder is replaced, not cleared, at each
 * reset.
 */
package com.bridalio.vault.util.monitoring;

import org.apache.commons.math3.stat.descriptive.SynchronizedDescriptiveStatistics;

/**
 * Collection of statistics about single method, for the reporting period.
 *
 * @see PerformanceStatistics
 */
public class PeriodMethodStatistics {
    /**
     * No window size is given, so every value is stored until the period map is swapped out.
     */
    private SynchronizedDescriptiveStatistics periodStats = new SynchronizedDescriptiveStatistics();

    public void update(long elapsedTimeMs) {
        periodStats.addValue(elapsedTimeMs);
    }

    public double getMax() {
        return periodStats.getMax();
    }

    public double getMin() {
        return periodStats.getMin();
    }

    public double getMean() {
        return periodStats.getMean();
    }

    public double getSum() {
        return periodStats.getSum();
    }

    public long getCount() {
        return periodStats.getN();
    }

    public double getPercentile(double percentile) {
        return periodStats.getPercentile(percentile);
    }

    /**
     * The 50th percentile; NaN when no value has been added.
     */
    public double getMedian() {
        return getPercentile(50);
    }
}
