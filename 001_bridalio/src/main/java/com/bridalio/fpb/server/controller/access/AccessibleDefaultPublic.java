package com.bridalio.fpb.server.controller.access;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Defines, that controller method may be accessed by anyone, ie. without
 * authentication.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AccessibleDefaultPublic {

}
