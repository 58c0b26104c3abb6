package com.bridalio.vault.api.v2.documentation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lists a REST controller in the API discovery under the given relation name.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ControllerDoc {

    /**
     * The relation name of the controller's link.
     */
    String value();

    /**
     * Path appended to the controller's mapping in the link, if the controller is not served at its mapping itself.
     */
    String defaultUrl() default "";
}
