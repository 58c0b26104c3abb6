package com.bridalio.fpb.server.utils;

import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.gettext.L10n;

import java.util.Locale;

/**
 * Builds a Locale from a terminal language string and points the L10n translation locale at a
 * channel's user preference or the JVM default.
 */
public class LocaleUtil {
    // e.g. hu_HU.UTF-8@cyrillic
    private static final String[][] SCRIPTS = {
            { "@cyrillic", "Cyrl" },
            { "@latin", "Latn" },
    };

    private static final String bundle = "com.bridalio.spm.translations.Messages";

    /**
     *
     * @param deviceLanguage e.g. hu_HU.UTF-8@cyrillic or en_US.UTF-8
     */
    public static Locale parseTerminalLocale(String deviceLanguage) {
        // The input must contain a dot and an underscore. "hu_HU.UTF-8@cyrillic" gives language
        // hu, region HU and script Cyrl; "en_US.UTF-8" sets no script.
        String[] s1 = deviceLanguage.split("\\."); // hu_HU UTF-8@cyrillic
        String[] s2 = s1[0].split("_"); // hu HU
        String language = s2[0];
        String country = s2[1];

        Locale.Builder builder = new Locale.Builder().
                setLanguage(language).
                setRegion(country);

        if (s1[1].contains("@")) {
            String script = getScript(s1[1]);
            builder = builder.setScript(script);
        }

        return builder.build();
    }

    private static String getScript(String s) {
        for (String[] def : SCRIPTS) {
            if (s.toLowerCase().contains(def[0].toLowerCase())) {
                return def[1];
            }
        }

        // A modifier not in SCRIPTS, such as "@foo", is rejected instead of being ignored.
        throw new IllegalArgumentException("Illegal script code: " + s);
    }

    /**
     * Sets the locale first so that L10n.tr translates the prefix for this channel's user; the
     * error id itself is not translated.
     */
    public static String getInternalErrorMessage(Class aClass, ChannelScope channelScope, String errorId) {
        setLocale(channelScope);
        return L10n.tr("Internal error: ") + errorId;
    }

    public static void setLocale(ChannelScope channelScope) {
        Locale locale = Locale.getDefault();
        // Falls back to the JVM default at each missing link: no scope, no session, or no locale
        // chosen.
        if (channelScope != null && channelScope.getUserSession() != null && channelScope.getUserSession().getUserSpecifiedLocale() != null) {
            locale = channelScope.getUserSession().getUserSpecifiedLocale();
        }

        L10n.setLocale(locale);
    }
}
