/*
 * Extends Spring's locale-change interceptor so a requested locale is mapped onto a configured
 * supported locale before it is stored. preHandle reads the parameter named by getParamName and,
 * when it is present, asks the request's LocaleResolver to store the closest match; requests
 * without it pass through untouched. setSupportedLocales must be called before any request that
 * carries the parameter.
 */
package com.bridalio.appinfrastructure.web.l10n;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.support.RequestContextUtils;

public class LocaleChangeInterceptor extends org.springframework.web.servlet.i18n.LocaleChangeInterceptor {

    /**
     * Order matters, because the first entry with a matching language wins.
     */
    private List<Locale> supportedLocales;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws ServletException {
        String newLocale = request.getParameter(getParamName());
        if (newLocale != null) {
            LocaleResolver localeResolver = RequestContextUtils.getLocaleResolver(request);
            if (localeResolver == null) {
                // Without a resolver there is nowhere to store the change, so the request fails
                // rather than ignoring the parameter.
                throw new IllegalStateException(
                        "No LocaleResolver found: not in a DispatcherServlet request?");
            }
            Locale closestSupportedLocale = getClosestSupportedLocale(newLocale);
            localeResolver.setLocale(request, response, closestSupportedLocale);
        }
        // Proceed in any case.
        return true;
    }

    private Locale getClosestSupportedLocale(String newLocale) {
        // A value like de_AT parses with country AT, while plain de has an empty country.
        Locale locale = StringUtils.parseLocaleString(newLocale);
        // Without a country code, look for a supported locale of the same language;
        // otherwise the parsed locale is used as is
        if (!StringUtils.hasText(locale.getCountry()))
            return findClosestSupportedLocale(locale);
        else
            return locale;
    }

    private Locale findClosestSupportedLocale(final Locale locale) {
        // Iterables.find returns the first supported locale with the same language, or the parsed
        // locale itself when none matches; with [en_US, de_DE], "de" gives de_DE and "fr" gives
        // fr.
        return Iterables.find(supportedLocales, new Predicate<Locale>() {
            public boolean apply(Locale input) {
                return Objects.equals(input.getLanguage(), locale.getLanguage());
            }
        }, locale);
    }

    @Required
    public void setSupportedLocales(List<Locale> supportedLocales) {
        this.supportedLocales = supportedLocales;
    }
}
