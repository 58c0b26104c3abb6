/*
 * Exposes the JVM's default time zone, read again on each call.
 */
package com.bridalio.quota.util.configuration;

import java.util.TimeZone;

public class ApplicationConfiguration {

    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }
}
