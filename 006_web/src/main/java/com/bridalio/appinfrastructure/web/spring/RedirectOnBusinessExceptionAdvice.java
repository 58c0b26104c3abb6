/*
 * Handles any BusinessException thrown by a controller by translating its message id and
 * arguments, placing the text in the outgoing flash map under the exception class name, and
 * redirecting the browser. The Referer is reused as the target only when it passes the host and
 * scheme check, otherwise the application root is used.
 */
package com.bridalio.appinfrastructure.web.spring;

import com.bridalio.appinfrastructure.business.BusinessException;
import com.bridalio.gettext.L10n;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.FlashMap;
import org.springframework.web.servlet.support.RequestContextUtils;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

@ControllerAdvice
public class RedirectOnBusinessExceptionAdvice {

	@ExceptionHandler(BusinessException.class)
	public String redirectOnBusinessException(BusinessException e, HttpServletRequest request) {
		FlashMap flashMap = RequestContextUtils.getOutputFlashMap(request);
		// Flash attributes survive the redirect, so the next page can read the message under this
		// key.
		flashMap.put(BusinessException.class.getName(), L10n.tr(e.getMessageId(), e.getArgs()));
		return "redirect:" + refererUrl(request);
	}

	private static String refererUrl(HttpServletRequest request) {
		String referer = request.getHeader("Referer");
		if (referer != null) {
			try {
				UriComponents uri = UriComponentsBuilder.fromUriString(referer).build();
				// Relative referers have no host and so fall back to the root, as does any referer
				// with another scheme such as ftp.
				if (uri.getHost() != null && uri.getHost().equalsIgnoreCase(request.getServerName())
						&& ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
					return referer;
				}
			} catch (IllegalArgumentException e) {
				// not a usable URL, fall through to the application root
			}
		}
		return ServletUriComponentsBuilder.fromContextPath(request).path("/").toUriString();
	}

}
