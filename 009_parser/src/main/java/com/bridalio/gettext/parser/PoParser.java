/*
 * Parses .po text line by line into Record objects on a PoFile. Each trimmed line either closes
 * the current record, adds a comment, extends the last keyword's string or starts a new keyword
 * value. The current record, the last keyword and its plural index are the state carried from line
 * to line. A record is passed to add only once it has a msgid, so comment lines left at the end
 * are dropped. Malformed lines raise an IOException that names the line number.
 */
package com.bridalio.gettext.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads .po/.pot files (UTF-8).
 */
public class PoParser {

    private static final Pattern KEYWORD_LINE = Pattern.compile("(msgctxt|msgid_plural|msgid|msgstr)(?:\\[(\\d+)\\])?\\s*(\".*\")");

    /**
     * @param skipObsolete
     *            leave out the entries commented out with "#~"
     */
    public static PoFile parse(InputStream in, boolean skipObsolete) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        PoFile poFile = new PoFile();
        Record record = new Record();
        String keyword = null;
        int index = 0;
        int lineNumber = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            lineNumber++;
            line = line.trim();
            boolean obsolete = line.startsWith("#~");
            if (obsolete) {
                // After the #~ marker is removed, obsolete lines are parsed like normal ones; #~|
                // lines are skipped outright.
                line = line.substring(2).trim();
                if (line.startsWith("|")) {
                    continue;
                }
            }
            // A blank line, a comment, msgctxt or msgid starts the next entry, so comments written
            // after a msgstr belong to the following record. msgid_plural is left out because it
            // continues the current entry.
            boolean endsRecord = line.isEmpty() || line.startsWith("#") || line.startsWith("msgctxt")
                    || (line.startsWith("msgid") && !line.startsWith("msgid_plural"));
            // msgId stays null only until a msgid line is read, so an empty msgid "" still counts
            // and is flushed.
            if (endsRecord && record.msgId != null) {
                add(poFile, record, skipObsolete);
                record = new Record();
                keyword = null;
            }
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#")) {
                addComment(record, line);
                continue;
            }
            // A single #~ keyword or string line marks the whole record obsolete.
            record.obsolete |= obsolete;
            if (line.startsWith("\"")) {
                // keyword is reset at each record boundary, so a quoted line right after a blank
                // line that ended a record has nothing to extend and fails.
                if (keyword == null) {
                    throw new IOException("Line " + lineNumber + ": string without keyword");
                }
                set(record, keyword, index, get(record, keyword, index) + unquote(line));
                continue;
            }
            Matcher matcher = KEYWORD_LINE.matcher(line);
            if (!matcher.matches()) {
                throw new IOException("Line " + lineNumber + ": cannot parse [" + line + "]");
            }
            keyword = matcher.group(1);
            index = matcher.group(2) == null ? -1 : Integer.parseInt(matcher.group(2));
            set(record, keyword, index, unquote(matcher.group(3)));
        }
        if (record.msgId != null) {
            add(poFile, record, skipObsolete);
        }
        return poFile;
    }

    private static void add(PoFile poFile, Record record, boolean skipObsolete) {
        if (!(skipObsolete && record.obsolete)) {
            poFile.addRecord(record);
        }
    }

    private static void addComment(Record record, String line) {
        // The character after # picks the comment kind; a bare # gets a space, which falls to the
        // default case and adds an empty translator comment.
        char kind = line.length() > 1 ? line.charAt(1) : ' ';
        String text = line.substring(Math.min(2, line.length())).trim();
        switch (kind) {
        case '.':
            record.extractedComments.add(text);
            break;
        case ':':
            // "#: a.po:3 b.po:7" gives two references.
            for (String reference : text.split("\\s+")) {
                if (!reference.isEmpty()) {
                    record.references.add(reference);
                }
            }
            break;
        case ',':
            // "#, fuzzy, c-format" gives the flags fuzzy and c-format, each trimmed, with empty
            // pieces dropped.
            for (String flag : text.split(",")) {
                if (!flag.trim().isEmpty()) {
                    record.flags.add(flag.trim());
                }
            }
            break;
        case '|':
            break;
        default:
            record.translatorComments.add(line.substring(1).trim());
        }
    }

    private static String get(Record record, String keyword, int index) {
        if ("msgctxt".equals(keyword)) {
            return record.msgCtxt;
        } else if ("msgid".equals(keyword)) {
            return record.msgId;
        } else if ("msgid_plural".equals(keyword)) {
            return record.msgIdPlural;
        }
        // For msgstr, index -1 reads the singular text and n reads plural slot n, which set has
        // already filled before any continuation line asks for it.
        return index < 0 ? record.msgStr : record.msgStrPlural.get(index);
    }

    private static void set(Record record, String keyword, int index, String value) {
        if ("msgctxt".equals(keyword)) {
            record.msgCtxt = value;
        } else if ("msgid".equals(keyword)) {
            record.msgId = value;
        } else if ("msgid_plural".equals(keyword)) {
            record.msgIdPlural = value;
        } else if (index < 0) {
            record.msgStr = value;
        } else {
            // Padding lets indices arrive out of order: reading msgstr[2] first gives ["", "",
            // value].
            while (record.msgStrPlural.size() <= index) {
                record.msgStrPlural.add("");
            }
            record.msgStrPlural.set(index, value);
            // msgstr[0] is mirrored into msgStr, and continuation lines of msgstr[0] also pass
            // through here, which keeps both equal.
            if (index == 0) {
                record.msgStr = value;
            }
        }
    }

    private static String unquote(String quoted) throws IOException {
        if (quoted.length() < 2 || !quoted.endsWith("\"")) {
            throw new IOException("Unterminated string " + quoted);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < quoted.length() - 1; i++) {
            char c = quoted.charAt(i);
            // \n, \t and \r become control characters, and any other escaped character is kept
            // without its backslash, so \" gives " and \\ gives \. A backslash just before the
            // closing quote is copied literally.
            if (c == '\\' && i < quoted.length() - 2) {
                c = quoted.charAt(++i);
                switch (c) {
                case 'n':
                    c = '\n';
                    break;
                case 't':
                    c = '\t';
                    break;
                case 'r':
                    c = '\r';
                    break;
                default:
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
