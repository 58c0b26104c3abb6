/*
 * Before each handled request, copies the locale Spring resolved for the current thread into L10n,
 * so gettext lookups during the request use it; returning true lets processing continue.
 */
package com.bridalio.appinfrastructure.web.l10n;

import com.bridalio.gettext.L10n;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class L10nInterceptor extends HandlerInterceptorAdapter {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        L10n.setLocale(LocaleContextHolder.getLocale());
        return true;
    }
}
