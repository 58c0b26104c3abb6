/*
 * Writes collected timings as text tables to two named loggers. Each dump runs on a cron schedule
 * read from a property. The period dump takes the period map through getAndResetPeriodStatistics,
 * so each dump also starts a new period and feeds its median into the totals; the total dump only
 * reads. Every time value passes through formatPeriod into an hours/minutes/seconds/milliseconds
 * string.
 */
package com.bridalio.vault.util.monitoring;

import com.bridalio.vault.util.monitoring.output.AsciiTable;

import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.Duration;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * A logger used to dump all Payment system statistics to predefined loggers.
 *
 * @see PerformanceStatistics
 */
public class PerformanceStatisticsLogger {

    public static final String periodLoggerName = "payment.statistics.period";
    /**
     * Same name the scanner uses for its "Monitoring:" lines, so those lines and the total table
     * share one output.
     */
    public static final String totalLoggerName = "payment.statistics.total";

    private static final Logger periodLogger = LoggerFactory.getLogger(periodLoggerName);
    private static final Logger totalLogger = LoggerFactory.getLogger(totalLoggerName);

    @Autowired
    private PerformanceStatistics performanceStatistics;

    /**
     * Fields that are zero are left out, unless all are zero. For example, 61500 ms prints "1 min
     * 1 sec 500 ms " with a trailing space, and 0 prints "0 ms ".
     */
    PeriodFormatter periodFormatter = new PeriodFormatterBuilder()
            .appendHours().appendSuffix(" h ")
            .appendMinutes().appendSuffix(" min ")
            .appendSeconds().appendSuffix(" sec ")
            .appendMillis().appendSuffix(" ms ")
            .toFormatter();

    @Scheduled(cron = "${statistics.dump.cron.period}")
    public void dumpPeriodStatistics() {
        String []headers = "Method,Count,Min,Max,Total time spent,Median,Perc/90,Perc/95".split(",");
        AsciiTable asciiTable = new AsciiTable(headers);

        // Taking the map also resets it, so a more frequent schedule shortens each period and adds
        // more medians to the totals.
        ConcurrentHashMap<String, PeriodMethodStatistics> periodStatistics = performanceStatistics.getAndResetPeriodStatistics();
        for(String method: periodStatistics.keySet()) {
            PeriodMethodStatistics periodStat= periodStatistics.get(method);

            // Cells must be added in header order, eight per row, before finishLine closes the
            // row.
            asciiTable.addData(method);
            asciiTable.addData(periodStat.getCount());
            // For a method with no calls in the period, min, max, median and percentiles are NaN,
            // which formatPeriod shows as "0 ms".
            asciiTable.addData(formatPeriod(periodStat.getMin()));
            asciiTable.addData(formatPeriod(periodStat.getMax()));
            asciiTable.addData(formatPeriod(periodStat.getSum()));
            asciiTable.addData(formatPeriod(periodStat.getMedian()));
            asciiTable.addData(formatPeriod(periodStat.getPercentile(90)));
            asciiTable.addData(formatPeriod(periodStat.getPercentile(95)));

            asciiTable.finishLine();
        }

        periodLogger.info("Period performance statistics:\n{}", asciiTable.print(AsciiTable.Alignment.LEFT));
    }

    @Scheduled(cron = "${statistics.dump.cron.total}")
    public void dumpTotalStatistics() {
        String []headers = "Method,Count,Mean,Min,Max,Median,Total time spent".split(",");
        AsciiTable asciiTable = new AsciiTable(headers);

        // Reads the live totals without resetting them. The median column stays "0 ms" until a
        // period dump has run with at least one call for that method.
        ConcurrentHashMap<String, TotalMethodStatistics> totalStatistics = performanceStatistics.getTotalStatistics();
        for(String method: totalStatistics.keySet()) {
            TotalMethodStatistics s = totalStatistics.get(method);

            asciiTable.addData(method);
            asciiTable.addData(s.getCount());
            asciiTable.addData(formatPeriod(s.getMean()));
            asciiTable.addData(formatPeriod(s.getMin()));
            asciiTable.addData(formatPeriod(s.getMax()));
            asciiTable.addData(formatPeriod(s.getMedian()));
            asciiTable.addData(formatPeriod(s.getSum()));
            asciiTable.finishLine();
        }

        totalLogger.info("Performance statistics from the system boot:\n{}", asciiTable.print(AsciiTable.Alignment.LEFT));
    }

    private String formatPeriod(double milliseconds) {
        // NaN becomes 0, and other values are cut toward zero, so 12.9 prints as "12 ms ".
        long milliseconds_long = Double.isNaN(milliseconds)? 0:(long)milliseconds;
        return periodFormatter.print(Duration.millis(milliseconds_long).toPeriod());
    }
}
