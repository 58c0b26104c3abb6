/*
 * Static helpers for controllers: the report methods translate a message id with L10n.tr and store
 * the text in the current request's output flash map under a severity key, while the other methods
 * convert collections and dates. The stored messages are carried to the request that follows a
 * redirect.
 */
package com.bridalio.appinfrastructure.web.util;

import com.bridalio.appinfrastructure.business.BusinessException;
import com.bridalio.gettext.L10n;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.FlashMap;
import org.springframework.web.servlet.support.RequestContextUtils;

public class ControllerUtilities {

    public static void reportSuccess(String messageKey, Object... params) {
        report("success", messageKey, params);
    }

    public static void reportWarn(String messageKey, Object... params) {
        report("warn", messageKey, params);
    }

    public static void reportError(String messageKey, Object... params) {
        report("error", messageKey, params);
    }

    public static void reportBusinessException(BusinessException e) {
        report("businessException", e.getMessageId(), e.getArgs());
    }

    public static <R, T> List<R> mapToModel(Collection<T> list, Function<? super T, ? extends R> mapper) {
        return list.stream().map(mapper).collect(Collectors.toList());
    }

    public static LocalDateTime toUtc(LocalDate date) {
        return date != null ? date.atStartOfDay(ZoneOffset.UTC).toLocalDateTime() : null;
    }

    /**
     * Start of the following day: for day D the result is D+1 at 00:00, so the range from toUtc(D)
     * up to this value spans exactly day D; null stays null.
     */
    public static LocalDateTime toUtcPlusOneDay(LocalDate date) {
        return date != null ? date.atStartOfDay(ZoneOffset.UTC).toLocalDateTime().plusDays(1) : null;
    }

    private static void report(String key, String messageId, Object... params) {
        // Needs a request bound to the current thread; a second report with the same key in one
        // request replaces the first message.
        FlashMap outputFlashMap = RequestContextUtils.getOutputFlashMap(((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest());
        outputFlashMap.put(key, L10n.tr(messageId, params));
    }
}
