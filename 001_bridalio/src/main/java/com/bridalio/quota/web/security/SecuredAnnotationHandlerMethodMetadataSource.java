/*
 * Lets Spring Security read @Secured rules for Spring MVC handler methods. It accepts only
 * HandlerMethod objects. It splits each one into its Java Method and bean type and passes both to
 * an inner SecuredAnnotationSecurityMetadataSource, which does the annotation lookup. The
 * constructor that takes an AnnotationMetadataExtractor lets the caller change how annotations
 * become config attributes.
 */
package com.bridalio.quota.web.security;

import java.util.Collection;

import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityMetadataSource;
import org.springframework.security.access.annotation.AnnotationMetadataExtractor;
import org.springframework.security.access.annotation.SecuredAnnotationSecurityMetadataSource;
import org.springframework.web.method.HandlerMethod;

public class SecuredAnnotationHandlerMethodMetadataSource implements SecurityMetadataSource {

	private SecuredAnnotationSecurityMetadataSource securedAnnotationSecurityMetadataSource;

	public SecuredAnnotationHandlerMethodMetadataSource() {
		securedAnnotationSecurityMetadataSource = new SecuredAnnotationSecurityMetadataSource();
	}

	public SecuredAnnotationHandlerMethodMetadataSource(AnnotationMetadataExtractor annotationMetadataExtractor) {
		securedAnnotationSecurityMetadataSource = new SecuredAnnotationSecurityMetadataSource(annotationMetadataExtractor);
	}

	/**
	 * Any other object, null included because instanceof is false for null, is rejected with
	 * IllegalArgumentException before any lookup.
	 */
	public Collection<ConfigAttribute> getAttributes(Object object) throws IllegalArgumentException {
		if (!(object instanceof HandlerMethod)) {
			throw new IllegalArgumentException("Object must be a non-null HandlerMethod");
		}

		return getAttributes((HandlerMethod) object);
	}

	/**
	 * Returns null instead of a collection, so a caller that asks for every attribute up front
	 * gets nothing to check.
	 */
	public Collection<ConfigAttribute> getAllConfigAttributes() {
		return null;
	}

	/**
	 * Supports HandlerMethod and its subclasses only, which matches the type check in
	 * getAttributes.
	 */
	public boolean supports(Class<?> clazz) {
		return HandlerMethod.class.isAssignableFrom(clazz);
	}

	private Collection<ConfigAttribute> getAttributes(HandlerMethod handlerMethod) {
		return securedAnnotationSecurityMetadataSource.getAttributes(handlerMethod.getMethod(), handlerMethod.getBeanType());
	}

}
