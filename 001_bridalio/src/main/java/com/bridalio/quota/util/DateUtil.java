/*
 * Gives the current date and time read from the UTC clock, with no zone attached.
 */
package com.bridalio.quota.util;

import java.time.Clock;
import java.time.LocalDateTime;

/**
 * Date related util functions
 */
public class DateUtil {

    public static LocalDateTime nowUtc() {
        return LocalDateTime.now(Clock.systemUTC());
    }

}
