package com.bridalio.gettext.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class PoParserTest {

    private static final String PO = "msgid \"\"\n"
            + "msgstr \"\"\n"
            + "\"Language: cs_CZ\\n\"\n"
            + "\"Plural-Forms: nplurals=3; plural=(n==1) ? 0 : (n>=2 && n<=4) ? 1 : 2;\\n\"\n"
            + "\n"
            + "# translator note\n"
            + "#. shown on the button\n"
            + "#: src/A.java:10 src/B.java:20\n"
            + "#, fuzzy, java-format\n"
            + "msgctxt \"button\"\n"
            + "msgid \"Say \\\"hi\\\"\\tnow\"\n"
            + "msgstr \"Řekni \\\"ahoj\\\"\\tteď\"\n"
            + "\n"
            + "msgid \"{0} file\"\n"
            + "msgid_plural \"{0} files\"\n"
            + "msgstr[0] \"{0} soubor\"\n"
            + "msgstr[1] \"{0} soubory\"\n"
            + "msgstr[2] \"{0} souborů\"\n"
            + "\n"
            + "msgid \"\"\n"
            + "\"first line\\n\"\n"
            + "\"second line\"\n"
            + "msgstr \"\"\n"
            + "\n"
            + "#~ msgid \"Old\"\n"
            + "#~ msgstr \"Staré\"\n"
            + "\n";

    @Test
    public void readsEveryPartOfEntries() throws IOException {
        PoFile poFile = parse(PO, false);

        assertEquals(Arrays.asList("button\u0004Say \"hi\"\tnow", "{0} file", "first line\nsecond line", "Old"),
                Arrays.asList(poFile.getMessageIds().toArray()));
        Record button = poFile.get("button\u0004Say \"hi\"\tnow");
        assertEquals("Řekni \"ahoj\"\tteď", button.msgStr);
        assertEquals(Arrays.asList("translator note"), button.translatorComments);
        assertEquals(Arrays.asList("shown on the button"), button.extractedComments);
        assertEquals(Arrays.asList("src/A.java:10", "src/B.java:20"), button.references);
        assertEquals(Arrays.asList("fuzzy", "java-format"), button.flags);
        Record plural = poFile.get("{0} file");
        assertEquals("{0} files", plural.msgIdPlural);
        assertEquals(Arrays.asList("{0} soubor", "{0} soubory", "{0} souborů"), plural.msgStrPlural);
        assertEquals("", poFile.get("first line\nsecond line").msgStr);
        assertTrue(poFile.get("Old").obsolete);
    }

    @Test
    public void obsoleteEntriesAreSkippedOnRequestOrPurged() throws IOException {
        assertNull(parse(PO, true).get("Old"));

        PoFile poFile = parse(PO, false);
        assertFalse(poFile.containsMsgId("Old"));
        PoFileUtils.purge(poFile);
        assertNull(poFile.get("Old"));
        assertTrue(poFile.containsMsgId("{0} file"));
    }

    @Test
    public void entriesNeedNoBlankLineBetweenThem() throws IOException {
        PoFile poFile = parse("msgid \"a\"\nmsgstr \"A\"\nmsgid \"b\"\nmsgstr \"B\"\n", true);

        assertEquals("A", poFile.get("a").msgStr);
        assertEquals("B", poFile.get("b").msgStr);
    }

    @Test(expected = IOException.class)
    public void rejectsTextThatIsNoEntry() throws IOException {
        parse("msgid \"a\"\nmsgstr \"A\"\nnonsense\n", true);
    }

    private static PoFile parse(String text, boolean skipObsolete) throws IOException {
        return PoParser.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), skipObsolete);
    }
}
