/*
 * Runtime-retained class annotation that also makes the class a Spring component, tagged with a
 * DeviceConnectionType.
 */
package com.bridalio.spm.services;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Component
public @interface DeviceController {
	
	DeviceConnectionType type();
}
