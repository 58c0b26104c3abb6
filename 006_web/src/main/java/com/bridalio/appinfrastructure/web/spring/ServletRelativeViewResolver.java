/*
 * Turns view names that start with a configurable prefix (by default "servletRelative:") into
 * redirects under the servlet's "url-prefix" init parameter. At startup it registers the prefix
 * followed by "*" as a redirect pattern on every view-name return value handler, so Spring MVC
 * treats such names as redirects.
 */
package com.bridalio.appinfrastructure.web.spring;

import java.util.Locale;

import javax.annotation.PostConstruct;
import javax.servlet.ServletConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.web.context.ServletConfigAware;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.ViewNameMethodReturnValueHandler;
import org.springframework.web.servlet.view.RedirectView;

public class ServletRelativeViewResolver implements ViewResolver, ServletConfigAware, Ordered {

	private String urlPrefix;

	private String servletRelativeRedirectPrefix = "servletRelative:";

	private boolean redirectContextRelative = true;

	private boolean redirectHttp10Compatible = true;

	private int order;

	@Autowired
	private RequestMappingHandlerAdapter requestMappingHandlerAdapter;

	/**
	 * The pattern is built from the prefix as it stands when this runs, so
	 * setServletRelativeRedirectPrefix must be called before initialisation. A later change to the
	 * prefix does not reach the handlers.
	 */
	@PostConstruct
	public void init() {
		requestMappingHandlerAdapter.getReturnValueHandlers().stream().filter(h -> h instanceof ViewNameMethodReturnValueHandler)
				.forEach(h -> ((ViewNameMethodReturnValueHandler) h).setRedirectPatterns(new String[] { servletRelativeRedirectPrefix.concat("*") }));
	}

	@Override
	public View resolveViewName(String viewName, Locale locale) {
		if (viewName.startsWith(servletRelativeRedirectPrefix)) {
			String redirectUrl = viewName.substring(servletRelativeRedirectPrefix.length());
			// With url-prefix "admin" and the view "servletRelative:/users", the URL is
			// "/admin/users". If the init parameter is absent, the text "null" appears in its
			// place. The final false keeps model attributes out of the redirect URL.
			return new RedirectView(String.format("/%s%s", urlPrefix, redirectUrl), isRedirectContextRelative(), isRedirectHttp10Compatible(), false);
		}
		// Returning null lets the next resolver in order try the name.
		return null;
	}

	@Override
	public void setServletConfig(ServletConfig servletConfig) {
		// The prefix is read once, when the servlet config is supplied.
		urlPrefix = servletConfig.getInitParameter("url-prefix");
	}

	@Override
	public int getOrder() {
		return order;
	}

	public void setServletRelativeRedirectPrefix(String servletRelativeRedirectPrefix) {
		this.servletRelativeRedirectPrefix = servletRelativeRedirectPrefix;
	}

	public boolean isRedirectContextRelative() {
		return redirectContextRelative;
	}

	public void setRedirectContextRelative(boolean redirectContextRelative) {
		this.redirectContextRelative = redirectContextRelative;
	}

	public boolean isRedirectHttp10Compatible() {
		return redirectHttp10Compatible;
	}

	public void setRedirectHttp10Compatible(boolean redirectHttp10Compatible) {
		this.redirectHttp10Compatible = redirectHttp10Compatible;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
