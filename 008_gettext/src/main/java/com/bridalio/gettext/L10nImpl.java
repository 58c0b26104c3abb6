/*
 * Looks up msgstr translations in cached PO files, searching the configured bundles in order, and
 * then formats the result. Every public translation method goes through tr(Locale, String). That
 * method falls back to the given text when no non-empty translation exists.
 */
package com.bridalio.gettext;

import com.bridalio.gettext.parser.PoFile;
import com.bridalio.gettext.parser.PoFileUtils;
import com.bridalio.gettext.parser.Record;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

class L10nImpl {

    private static final Locale DEFAULT_LOCALE = Locale.US;
    
    private PoFileCachedLoader loader;

    public L10nImpl(String bundleNames) {
        this.loader = new PoFileCachedLoader(bundleNames);
    }

    public L10nImpl(String bundleNames, String poPaths) {
        this.loader = new PoFileCachedLoader(bundleNames, poPaths);
    }

    /**
     * @see L10n#tr(String, Object...)
     */
    public String tr(Locale locale, String text) {
        // The system property is read on every call, so panic mode can be switched on or off at
        // runtime.
        if(StringUtils.equals("true", System.getProperty("l10n.panicmode"))) {
            return tr_panic(locale, text);
        }

        Record t = getTranslation(locale, text);

        return t != null && !StringUtils.isEmpty(t.msgStr) ? t.msgStr : text;
    }

    /**
     * Used in DEVELOPMENT in order to easier recognize which string is translatable and which is not
     */
    public String tr_panic(Locale locale, String text) {
        Record t = getTranslation(locale, text);

        // For Locale.US nothing is marked. For Locale.GERMANY, a missing "Save" returns ">>!!!
        // Save !!!<<" and an empty msgstr returns ">>??? Save ???<<".
        boolean isDefaultLocale = DEFAULT_LOCALE.equals(locale);

        if(t == null) {
            return isDefaultLocale ? text : String.format(">>!!! %s !!!<<", text);
        } else if (StringUtils.isEmpty(t.msgStr)) {
            return isDefaultLocale ? text : String.format(">>??? %s ???<<", text);
        } else {
            return t.msgStr;
        }
    }

    /**
     * Standard translation method
     * 
     * @see L10n#tr(LocalizedResource)
     */
    public String tr(Locale locale, LocalizedResource resource) {
        return tr(locale, resource.getMessageId());
    }

    /**
     * Static msgid formatting
     * 
     * @see L10n#tr(String, Object...)
     */
    public String tr(Locale locale, String text, Object[] args) {
        String translation = tr(locale, text);
        return PoFileUtils.replacePlaceholders(translation, args);
    }

    /**
     * Standard msgid formatting
     * 
     * @see L10n#tr_sf(String, Object...)
     */
    public String tr_sf(Locale locale, String text, Object[] args) {
        String translation = tr(locale, text);
        // The translation, not the msgid, is the format pattern, so its specifiers must match
        // args.
        return String.format(translation, args);
    }

    private Record getTranslation(Locale locale, String text) {
        // Lookup uses the unescaped text as its key, while callers fall back to the text as passed
        // in. Bundles are tried in loader order and the first record found wins, even one with an
        // empty msgstr.
        text = PoFileUtils.unescape(text);

        for (String bundleName : loader.getBundleNames()) {
            PoFile poFile = loader.getPofile(bundleName, locale);

            if (poFile != null) {
                Record t = poFile.get(text);

                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

}
