/*
 * Turns a BindException into a redirect whose flash map carries the failed BindingResult under a
 * fixed key. The target is the referring URL when it names the request's host and uses http or
 * https, else the context root.
 */
package com.bridalio.appinfrastructure.web.spring.postredirectget;

import javax.servlet.http.HttpServletRequest;

import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.FlashMap;
import org.springframework.web.servlet.support.RequestContextUtils;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * In case of invalid values (which results in {@link BindException}) redirects to the referring page and
 * preserves {@link org.springframework.validation.BindingResult BindingResult} in flash map.
 *
 */
@ControllerAdvice
public class RedirectOnBindingErrorAdvice {

	/**
	 * Prefixed with the class name so the key is unlikely to clash with other flash attributes;
	 * code on the next request reads the preserved result by this constant.
	 */
	public static final String PRESERVED_BINDING_RESULT_KEY = RedirectOnBindingErrorAdvice.class.getName() + ".PRESERVED_BINDING_RESULT";

	@ExceptionHandler(BindException.class)
	public String redirectOnBindErrors(BindException e, HttpServletRequest request) {
		FlashMap flashMap = RequestContextUtils.getOutputFlashMap(request);
		flashMap.put(PRESERVED_BINDING_RESULT_KEY, e.getBindingResult());
		return "redirect:" + refererUrl(request);
	}

	private static String refererUrl(HttpServletRequest request) {
		String referer = request.getHeader("Referer");
		if (referer != null) {
			try {
				UriComponents uri = UriComponentsBuilder.fromUriString(referer).build();
				// Host comparison ignores case and does not look at the port; a Referer lacking a
				// host or with another scheme, e.g. ftp, is not used.
				if (uri.getHost() != null && uri.getHost().equalsIgnoreCase(request.getServerName())
						&& ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
					return referer;
				}
			} catch (IllegalArgumentException e) {
				// not a usable URL, fall through to the application root
			}
		}
		// Builds scheme, host, port and context path from the current request and appends "/".
		return ServletUriComponentsBuilder.fromContextPath(request).path("/").toUriString();
	}

}
