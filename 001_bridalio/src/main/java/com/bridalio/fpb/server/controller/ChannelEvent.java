package com.bridalio.fpb.server.controller;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates methods in controller classes that handle channel events.
 * 
 * If type is {@code ChannelConnected}, the method is meant for connected
 * channels; if type is {@code ChannelClosed}, it is meant for closed channels.
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ChannelEvent {

    /**
     * Type of the channel event.
     */
    public Events type();
    
    public enum Events {ChannelConnected, ChannelClosed};
}
