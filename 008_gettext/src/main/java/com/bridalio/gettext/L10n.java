/*
 * Static entry point that forwards translation calls to one pluggable implementation, filling in
 * the calling thread's locale when none is passed. setImplementation must run before any tr call,
 * while setLocale changes the locale only for the thread that calls it.
 */
package com.bridalio.gettext;

import java.util.Locale;

public class L10n {

    /**
     * Shared across all threads and null until setImplementation runs, so a tr call made before
     * then throws NullPointerException.
     */
    private static L10nImpl impl;

    private static ThreadLocal<Locale> threadLocalLocale = new ThreadLocal<Locale>() {

        @Override
        protected Locale initialValue() {
            // Read the first time a thread asks without having called setLocale, so that thread
            // gets the JVM default locale at that moment.
            return Locale.getDefault();
        }
    };

    public static String tr(String text, Object... args) {
        return impl.tr(threadLocalLocale.get(), text, args);
    }

    public static String tr(Locale locale, String text, Object... args) {
        return impl.tr(locale, text, args);
    }

    public static String tr(LocalizedResource resource) {
        return impl.tr(threadLocalLocale.get(), resource);
    }

    public static String tr_sf(String text, Object... args) {
        return impl.tr_sf(threadLocalLocale.get(), text, args);
    }

    // Helper method for internationalized texts translation when reading text
    // from config files etc.
    public static String messageId(String messageId) {
        return messageId;
    }

    public static void setLocale(Locale locale) {
        threadLocalLocale.set(locale);
    }
    
    public static void setImplementation(L10nImpl impl) {
        L10n.impl = impl;
    }
}
