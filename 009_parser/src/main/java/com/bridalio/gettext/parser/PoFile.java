package com.bridalio.gettext.parser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Entries of a .po/.pot file by message id (msgctxt + EOT + msgid for entries with a context), in file order.
 */
public class PoFile {

    private Record header;
    private final Map<String, Record> records = new LinkedHashMap<String, Record>();

    /**
     * @return live view of the message ids; removing an id removes its entry
     */
    public Set<String> getMessageIds() {
        return records.keySet();
    }

    /**
     * @return whether the file has a live (not obsolete) entry for the id
     */
    public boolean containsMsgId(String msgId) {
        Record record = records.get(msgId);
        return record != null && !record.obsolete;
    }

    public Record get(String msgId) {
        return records.get(msgId);
    }

    /**
     * Adds the entry, replacing one with the same id; the entry with the empty msgid is the header.
     */
    public void addRecord(Record record) {
        if (record.msgCtxt == null && record.msgId.isEmpty()) {
            header = record;
        } else {
            records.put(record.msgCtxt == null ? record.msgId : record.msgCtxt + '\u0004' + record.msgId, record);
        }
    }

    public void remove(String msgId) {
        records.remove(msgId);
    }

    /**
     * Writes the file in UTF-8, header first.
     */
    public void write(OutputStream out) throws IOException {
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        if (header != null) {
            write(writer, header);
        }
        for (Record record : records.values()) {
            write(writer, record);
        }
        writer.flush();
    }

    private static void write(Writer w, Record r) throws IOException {
        for (String comment : r.translatorComments) {
            w.write(comment.isEmpty() ? "#\n" : "# " + comment + "\n");
        }
        for (String comment : r.extractedComments) {
            w.write("#. " + comment + "\n");
        }
        if (!r.references.isEmpty()) {
            w.write("#: " + join(r.references, " ") + "\n");
        }
        if (!r.flags.isEmpty()) {
            w.write("#, " + join(r.flags, ", ") + "\n");
        }
        String prefix = r.obsolete ? "#~ " : "";
        writeField(w, prefix, "msgctxt", r.msgCtxt);
        writeField(w, prefix, "msgid", r.msgId);
        writeField(w, prefix, "msgid_plural", r.msgIdPlural);
        if (r.msgIdPlural == null) {
            writeField(w, prefix, "msgstr", r.msgStr == null ? "" : r.msgStr);
        } else {
            for (int i = 0; i < r.msgStrPlural.size(); i++) {
                writeField(w, prefix, "msgstr[" + i + "]", r.msgStrPlural.get(i));
            }
        }
        w.write("\n");
    }

    private static void writeField(Writer w, String prefix, String keyword, String value) throws IOException {
        if (value == null) {
            return;
        }
        int newline = value.indexOf('\n');
        if (newline < 0 || newline == value.length() - 1) {
            w.write(prefix + keyword + " \"" + escape(value) + "\"\n");
            return;
        }
        w.write(prefix + keyword + " \"\"\n");
        int start = 0;
        while (start < value.length()) {
            int end = value.indexOf('\n', start);
            end = end < 0 ? value.length() : end + 1;
            w.write(prefix + "\"" + escape(value.substring(start, end)) + "\"\n");
            start = end;
        }
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t")
                .replace("\r", "\\r");
    }

    private static String join(List<String> parts, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(sb.length() == 0 ? "" : separator).append(part);
        }
        return sb.toString();
    }
}
