package com.bridalio.fpb.server.controller.access;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Defines, that controller method may be accessed by authenticated user
 * only.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AccessibleByAuthenticatedUser {

}
