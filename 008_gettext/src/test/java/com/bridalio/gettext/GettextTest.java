/*
 * Checks runtime lookup through L10n against a Czech .po resource, and then the merging of
 * extracted keys into that file. A lookup returns the key itself when no translation is available,
 * and fills placeholders with the given arguments. Merge followed by purge must leave exactly the
 * template's keys, in template order. Existing translations and translator comments must be kept,
 * and new keys must get an empty translation.
 */
package com.bridalio.gettext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridalio.gettext.parser.PoFile;
import com.bridalio.gettext.parser.PoFileUtils;
import com.bridalio.gettext.parser.PoParser;
import com.bridalio.gettext.parser.Record;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class GettextTest {

    /**
     * Template with a header entry and four keys. After merge and purge, these are the only ids
     * the .po file may still contain, and "New text" is the key it has to gain.
     */
    private static final String KEYS_POT = "msgid \"\"\nmsgstr \"\"\n\"Content-Type: text/plain; charset=UTF-8\\n\"\n\n"
            + "#. day name\n#: src/Days.java:10\nmsgid \"Monday\"\nmsgstr \"\"\n\n"
            + "#: src/Days.java:11\nmsgid \"Tuesday\"\nmsgstr \"\"\n\n"
            + "#: src/Items.java:5\nmsgid \"Removed {0} items\"\nmsgstr \"\"\n\n"
            + "#: src/New.java:1\nmsgid \"New text\"\nmsgstr \"\"\n";

    @Test
    public void looksUpTranslationsAndMergesKeysIntoPoFile() throws IOException {
        L10n.setImplementation(new L10nImpl("app"));
        L10n.setLocale(new Locale("cs", "CZ"));
        assertEquals("Pondělí", L10n.tr("Monday"));
        // Both the untranslated key and the key missing from the file come back unchanged.
        assertEquals("Tuesday", L10n.tr("Tuesday"));
        assertEquals("Not in the file", L10n.tr("Not in the file"));
        // The argument 3 is filled into the translated text, while the stored msgstr keeps its {0}
        // placeholder.
        assertEquals("Smazáno 3 položek", L10n.tr("Removed {0} items", 3));
        assertEquals("Obsolete text", L10n.tr("Obsolete text"));

        PoFile poFile = PoParser.parse(getClass().getResourceAsStream("/translations/messages_app-cs_CZ.po"), false);
        PoFile keys = PoParser.parse(new ByteArrayInputStream(KEYS_POT.getBytes(StandardCharsets.UTF_8)), false);
        PoFileUtils.purge(PoFileUtils.merge(keys, poFile));

        assertEquals(Arrays.asList("Monday", "Tuesday", "Removed {0} items", "New text"), new ArrayList<>(poFile.getMessageIds()));
        Record monday = poFile.get("Monday");
        assertEquals("Pondělí", monday.msgStr);
        // The translator comment is kept from the .po file, and the extracted comment comes from
        // the template. The references end up empty after the merge.
        assertEquals(Arrays.asList("checked by Jan"), monday.translatorComments);
        assertEquals(Arrays.asList("day name"), monday.extractedComments);
        assertTrue(monday.references.isEmpty());
        assertEquals("Smazáno {0} položek", poFile.get("Removed {0} items").msgStr);
        assertEquals("", poFile.get("New text").msgStr);
    }
}
