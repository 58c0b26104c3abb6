package com.bridalio.fpb.server.controller;

import com.google.protobuf.GeneratedMessage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps the classes annotated as {@Controller} with incoming requests from a
 * printer. Specifically, it maps the message coming from printer to proper
 * controller method.
 * 
 * Each method must annotate itself with this annotation.
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestMapping {

	public Class<? extends GeneratedMessage> value();
}
