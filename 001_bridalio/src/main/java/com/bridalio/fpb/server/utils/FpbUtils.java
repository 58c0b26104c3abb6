/*
 * Converts protocol timestamps, which are counted in microseconds, to and from seconds,
 * milliseconds and Date, and formats a channel's remote address as text.
 */
package com.bridalio.fpb.server.utils;

import java.util.Date;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;

/**
 * Static helper methods helpful in handling data mapping.
 *
 *
 */
public class FpbUtils {

    public static String getRemoteAddress(ChannelHandlerContext channelHandlerContext) {
        return getRemoteAddress(channelHandlerContext.getChannel());
    }

    public static String getRemoteAddress(Channel channel) {
        // Uses the SocketAddress's toString, so the exact format depends on the address type.
        return channel.getRemoteAddress().toString();
    }

    public static int fpbTimeToSeconds(long fpbTime_usec) {
        // Integer division truncates and the cast drops high bits: 1,999,999 µs gives 1 second.
        return (int)(fpbTime_usec / 1000000);
    }

    public static Date getTimestamp(long timestamp) {
        // Microseconds divided by 1000 give the epoch milliseconds that Date expects; 1,500,000 µs
        // becomes 1500 ms.
        return new Date(timestamp / 1000);
    }

    public static long secondsToFpbTime(long seconds) {
        return seconds * 1000000;
    }

    public static long millisecondsToFpbTime(long milliseconds) {
        return milliseconds * 1000;
    }

    public static long fpbTimeToMilliseconds(long timestampFpb) {
        return timestampFpb / 1000;
    }


}
