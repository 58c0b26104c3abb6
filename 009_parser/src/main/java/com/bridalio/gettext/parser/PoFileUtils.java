/*
 * Helpers for gettext-style translation files: merging a keys_<bundle>.pot template into a
 * messages_<bundle>-<lang>_<country>.po catalog, building and parsing those file names, filling
 * numbered placeholders and escaping quotes. The name helpers are inverses: getPoFileName and
 * parseLocale agree on the "-" and "_" layout, and getPotFile and parseBundleName agree on the
 * keys_ prefix.
 */
package com.bridalio.gettext.parser;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PoFileUtils {

    private static final Pattern KEYS_POT_BUNDLE_NAME_PATTERN = Pattern.compile("keys_(.*?).pot");


    /**
     * merge keys[].pot and messages[]_[]_[].po
     */
    public static PoFile merge(PoFile keysPotFile, PoFile poFile) {
        // Each template id is added to the catalog if absent; then its references are cleared and
        // its extracted comments are taken from the template.
        for (String msgKey : keysPotFile.getMessageIds()) {
            if (!poFile.containsMsgId(msgKey)) {
                poFile.addRecord(keysPotFile.get(msgKey));
            }

            Record poFileRecord = poFile.get(msgKey);
            Record keysPotFileRecord = keysPotFile.get(msgKey);

            poFileRecord.references.clear();
            poFileRecord.extractedComments = keysPotFileRecord.extractedComments;
        }

        ImmutableSet<String> obsolete = Sets.difference(poFile.getMessageIds(),
                keysPotFile.getMessageIds()).immutableCopy();

        poFile.getMessageIds().removeAll(obsolete); // drop ids no longer present in the pot file

        return poFile;
    }

    /**
     * Strips unused ids already existed in PoFile record
     */
    public static void purge(PoFile poFile) {
        // Ids are collected first and removed in a second pass, so the id set is not modified
        // while it is being iterated.
        Set<String> removedKeys = new HashSet<String>();
        for (String msgKey : poFile.getMessageIds()) {
            if (!poFile.containsMsgId(msgKey)) {
                removedKeys.add(msgKey);
            }
        }

        for (String msgKey : removedKeys) {
            poFile.remove(msgKey);
        }
    }

    /**
     * For example, bundle "shop" and Locale("en", "US") give "messages_shop-en_US.po".
     */
    public static String getPoFileName(String bundleName, Locale locale) {
        return String.format("messages_%s-%s_%s.po", bundleName, locale.getLanguage(), locale.getCountry());
    }

    public static String replacePlaceholders(String messageResult, Object[] formatArguments) {
        if (null == formatArguments) {
            return messageResult;
        }
        // Replacement stops at the first missing index: "{0} and {2}" with three arguments
        // replaces only {0}, because {1} is absent. A null argument becomes the text "null".
        for (int i = 0; i < formatArguments.length; i++) {
            String placeholder = String.format("{%s}", i);
            if (!messageResult.contains(placeholder)) {
                break;
            }
            Object placeHolderValue = formatArguments[i];
            messageResult = messageResult.replace(placeholder, null == placeHolderValue ? "null" : placeHolderValue.toString());
        }
        return messageResult;
    }

    /**
     * Puts a backslash before every double and single quote; unescape reverses this and returns
     * null unchanged.
     */
    public static String escape(String msgId) {
        return msgId.replaceAll("\"", "\\\\\"")
                .replaceAll("'", "\\\\'");
    }

    public static String unescape(String payload) {
        return payload != null ? payload.replaceAll("\\\\\"", "\"")
                .replaceAll("\\\\'", "'") : payload;
    }

    public static String parseBundleName(File keysPotFile) {
        // The lazy group takes the text between "keys_" and ".pot", so "keys_shop.pot" yields
        // "shop".
        Matcher matcher = KEYS_POT_BUNDLE_NAME_PATTERN.matcher(keysPotFile.getName());
        matcher.find();

        return matcher.group(1);
    }

    public static File getPotFile(String resourceStorage, String bundleName) {
        return Paths.get(resourceStorage, String.format("keys_%s.pot", bundleName)).toFile();
    }

    public static Locale parseLocale(File poFile) {
        String fileName = poFile.getName();
        // Takes the text after the last "-", drops ".po" and splits on "_", so
        // "messages_shop-en_US.po" gives language "en" and country "US". Both parts must be
        // present.
        int lastIndexOf = fileName.lastIndexOf('-');
        fileName = fileName.substring(lastIndexOf + 1)
                .replace(".po", "");

        String[] languageAndCountry = fileName.split("_");

        return new Locale(languageAndCountry[0], languageAndCountry[1]);
    }
}
