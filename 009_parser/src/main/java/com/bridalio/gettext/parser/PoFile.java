package com.bridalio.gettext.parser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Entries of a .po/.pot file by message id (msgctxt + EOT + msgid for entries with a context), in file order.
 */
public class PoFile {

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
     * Adds the entry, replacing one with the same id; the header (the entry with the empty msgid) is no message.
     */
    public void addRecord(Record record) {
        if (record.msgCtxt != null || !record.msgId.isEmpty()) {
            records.put(record.msgCtxt == null ? record.msgId : record.msgCtxt + '\u0004' + record.msgId, record);
        }
    }

    public void remove(String msgId) {
        records.remove(msgId);
    }
}
