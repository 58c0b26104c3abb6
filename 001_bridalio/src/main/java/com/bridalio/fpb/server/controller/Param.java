package com.bridalio.fpb.server.controller;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * During method mapping (mapping request to controller's method) during
 * runtime, we need to pass some parameters to methods, such as:
 * 1) logged user
 * 2) message
 * 3) logged device.
 * 
 * We don't want to force developers to return some specific type from
 * their methods, instead, all they need is to add a new parameter to their
 * method and annotate it with {@Param} annotation and the system
 * will take care of passing the parameter to their methods.
 * 
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Param {

	public String value() default "";
}
