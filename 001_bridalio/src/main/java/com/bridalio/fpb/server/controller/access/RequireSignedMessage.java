package com.bridalio.fpb.server.controller.access;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Controller access policy annotation defining, that controller method
 * must be accessed only within a signed FpbMessage.
 * 
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequireSignedMessage {

    /**
     * Alias of digital certificate.
     */
    String alias();
}
