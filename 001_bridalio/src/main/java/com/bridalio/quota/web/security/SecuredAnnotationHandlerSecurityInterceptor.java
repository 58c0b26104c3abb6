/*
 * Runs Spring Security's access check around Spring MVC handler calls. preHandle asks the
 * AbstractSecurityInterceptor base to check the handler against the metadata source and stores the
 * returned status token as a request attribute. afterCompletion reads that token back and closes
 * the invocation with finallyInvocation and then afterInvocation. The two methods share state only
 * through the request, so afterCompletion depends on preHandle having run for the same request.
 */
package com.bridalio.quota.web.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.SecurityMetadataSource;
import org.springframework.security.access.intercept.AbstractSecurityInterceptor;
import org.springframework.security.access.intercept.InterceptorStatusToken;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class SecuredAnnotationHandlerSecurityInterceptor extends AbstractSecurityInterceptor implements HandlerInterceptor {

// ------------------------------ FIELDS ------------------------------

	private static final String INTERCEPTOR_STATUS_TOKEN_ATTRIBUTE = SecuredAnnotationHandlerSecurityInterceptor.class + ".STATUS_TOKEN";

	private SecurityMetadataSource securityMetadataSource = new SecuredAnnotationHandlerMethodMetadataSource();

// --------------------- GETTER / SETTER METHODS ---------------------

	public Class<?> getSecureObjectClass() {
		return HandlerMethod.class;
	}

	public SecurityMetadataSource obtainSecurityMetadataSource() {
		return securityMetadataSource;
	}

	public void setSecurityMetadataSource(SecurityMetadataSource securityMetadataSource) {
		this.securityMetadataSource = securityMetadataSource;
	}

// --------------------- Interface HandlerInterceptor ---------------------

	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// beforeInvocation throws when the handler is not a HandlerMethod or access is denied,
		// which stops the request before the controller runs; a normal return always lets it
		// proceed.
		InterceptorStatusToken statusToken = super.beforeInvocation(handler);
		request.setAttribute(INTERCEPTOR_STATUS_TOKEN_ATTRIBUTE, statusToken);
		return true;
	}

	/**
	 * Left empty because cleanup belongs in afterCompletion, which Spring also calls when the
	 * handler throws.
	 */
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {}

	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
		InterceptorStatusToken statusToken = (InterceptorStatusToken) request.getAttribute(INTERCEPTOR_STATUS_TOKEN_ATTRIBUTE);
		// finallyInvocation restores any security context changed by beforeInvocation before
		// afterInvocation runs; null is passed as the returned object because the handler result
		// is not checked.
		super.finallyInvocation(statusToken);
		super.afterInvocation(statusToken, null);
	}
}
