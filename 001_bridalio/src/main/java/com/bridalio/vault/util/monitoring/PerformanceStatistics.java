/*
 * Keeps call timings for monitored methods in two layers. A period map is swapped for an empty one
 * each time it is handed to the logger; a total map lasts the whole run. Both maps are built on
 * the first context refresh from the scanner's keys, and update ignores calls until then. Each
 * timing goes into both maps under one key. At each swap the finished period's median is fed into
 * the totals, so the total median is a median of period medians. JMX operations read single values
 * by key.
 */
package com.bridalio.vault.util.monitoring;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * A singleton bean that keeps statistics about processing time of monitored (aka business) methods.
 * Period statistics are reset back to initial state whenever they are taken for dumping to the
 * performance logger; total statistics are kept for the whole run.
 *
 * @see Monitor
 * @see PerformanceStatisticsLogger
 */
@ManagedResource(objectName = "com.bridalio.payment.jmx:name=PaymentSystemStatistics", description = "Payment system statistics JMX bean")
public class PerformanceStatistics implements ApplicationListener {

    /**
     * Set only after both maps exist; update checks it, so calls timed during startup are dropped
     * instead of reaching maps that are still null.
     */
    private boolean isContextInitialized;

    @Autowired
    private MonitoredMethodsScanner monitoredMethodsScanner;

    /**
     * Held in an AtomicReference so a reset can put in a fresh map in one step while update keeps
     * writing to whichever map it has just read.
     */
    private AtomicReference<ConcurrentHashMap<String, PeriodMethodStatistics>> periodStatistics;
    private ConcurrentHashMap<String, TotalMethodStatistics> totalStatistics;

    public void onApplicationEvent(ApplicationEvent event) {
        // A context can publish refresh events more than once; the null checks build the maps only
        // on the first event, so later refreshes keep the collected totals.
        if(event instanceof ContextRefreshedEvent && (periodStatistics == null || totalStatistics == null)) {
            // Initialize statistics maps
            periodStatistics = new AtomicReference<ConcurrentHashMap<String, PeriodMethodStatistics>>(monitoredMethodsScanner.createPeriodStatisticsNewInstance());
            totalStatistics = new ConcurrentHashMap<String, TotalMethodStatistics>();
            // The total map gets the same key set as the period map, so a key present in one is
            // present in the other.
            for(String method: periodStatistics.get().keySet()) {
                totalStatistics.put(method, new TotalMethodStatistics());
            }

            isContextInitialized = true;
        }
    }

    public void update(final ProceedingJoinPoint pjp, final long elapsedTimeMs) {
        if(isContextInitialized) {
            // The key must match one the scanner built from an annotated method, because both maps
            // hold only those keys.
            final String key = monitoredMethodsScanner.createMethodKey(pjp);
            // Writes into the period map current at the moment of get; a reset between get and
            // update puts the value into the map just handed to the logger.
            periodStatistics.get().get(key).update(elapsedTimeMs);
            totalStatistics.get(key).update(elapsedTimeMs);
        }
    }

    @ManagedOperation(description="Method call counter (total) for specified method", currencyTimeLimit=5)
    @ManagedOperationParameters({
            @ManagedOperationParameter(name = "methodName", description = "Method name (exact, as reported by performance logger)")})
    public Long getTotalCount(String methodName) {
        TotalMethodStatistics s =  totalStatistics.get(methodName);
        return (s == null)? null:s.getCount();
    }

    @ManagedOperation(description="Max method execution time (ms, total) for specified method", currencyTimeLimit=5)
    @ManagedOperationParameters({
            @ManagedOperationParameter(name = "methodName", description = "Method name (exact, as reported by performance logger)")})
    public Double getTotalMax(String methodName) {
        TotalMethodStatistics s =  totalStatistics.get(methodName);
        return (s == null)? null:s.getMax();
    }

    @ManagedOperation(description="Median method execution time (ms, total) for specified method", currencyTimeLimit=5)
    @ManagedOperationParameters({
            @ManagedOperationParameter(name = "methodName", description = "Method name (exact, as reported by performance logger)")})
    public Double getTotalMedian(String methodName) {
        TotalMethodStatistics s =  totalStatistics.get(methodName);
        return (s == null)? null:s.getMedian();
    }

    @ManagedOperation(description="Method call counter (period) for specified method", currencyTimeLimit=5)
    @ManagedOperationParameters({
            @ManagedOperationParameter(name = "methodName", description = "Method name (exact, as reported by performance logger)")})
    public Long getPeriodCount(String methodName) {
        // Reads the current period map, so values cover only calls since the last period dump.
        PeriodMethodStatistics s =  periodStatistics.get().get(methodName);
        return (s == null)? null:s.getCount();
    }

    @ManagedOperation(description="Max method execution time (ms, period) for specified method", currencyTimeLimit=5)
    @ManagedOperationParameters({
            @ManagedOperationParameter(name = "methodName", description = "Method name (exact, as reported by performance logger)")})
    public Double getPeriodMax(String methodName) {
        PeriodMethodStatistics s =  periodStatistics.get().get(methodName);
        return (s == null)? null:s.getMax();
    }

    @ManagedOperation(description="Median method execution time (ms, period) for specified method", currencyTimeLimit=5)
    @ManagedOperationParameters({
            @ManagedOperationParameter(name = "methodName", description = "Method name (exact, as reported by performance logger)")})
    public Double getPeriodMedian(String methodName) {
        // With no calls since the last reset, the median is NaN, not null.
        PeriodMethodStatistics s =  periodStatistics.get().get(methodName);
        return (s == null)? null:s.getMedian();
    }

    /**
     * synchronized so that overlapping resets run their swap and median feed one after another.
     */
    synchronized ConcurrentHashMap<String, PeriodMethodStatistics> getAndResetPeriodStatistics() {
        // The local shadows the field: it holds the finished period, while the field now points to
        // a fresh map from the scanner.
        ConcurrentHashMap<String, PeriodMethodStatistics> periodStatistics = this.periodStatistics.getAndSet(monitoredMethodsScanner.createPeriodStatisticsNewInstance());
        for(String method: periodStatistics.keySet()) {
            double periodMedian = periodStatistics.get(method).getMedian();
            // A period with no calls gives a NaN median; skipping it keeps idle periods out of the
            // total median. For example, period medians 10, NaN and 30 leave 10 and 30 in the
            // totals, whose median is 20.
            if(!Double.isNaN(periodMedian)) {
                totalStatistics.get(method).updateMedian(periodMedian);
            }
        }
        return periodStatistics;
    }

    /**
     * Returns the live map, not a copy, so the logger reads values that concurrent calls may still
     * be changing.
     */
    ConcurrentHashMap<String, TotalMethodStatistics> getTotalStatistics() {
        return totalStatistics;
    }
}
