package com.bridalio.appinfrastructure.web.spring.postredirectget;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker annotation for controller method argument. Should be used in one of the following constellations:
 * <ol>
 *     <li>{@code @Posted} annotated argument where method is also annotated by {@link org.springframework.web.bind.annotation.PostMapping}
 *     annotation</li>
 *     <li>{@code @Posted} annotated {@link PostedArgumentMapper} where method is annotated by
 *     {@link org.springframework.web.bind.annotation.GetMapping GET} annotation and
 *     also there is  respective method annotated with {@code PostMapping} and argument annotated with {@code @Posted}
 *     and  there is {@link RedirectOnBindingErrorAdvice} configured</li>
 * </ol>
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Posted {

}
