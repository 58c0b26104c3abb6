package com.bridalio.vault.util.monitoring;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation indicating business method which should be monitored by performance logger.
 *
 * @see BusinessMethodProfilingAspect
 * @see PerformanceStatistics
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface Monitor {
}
