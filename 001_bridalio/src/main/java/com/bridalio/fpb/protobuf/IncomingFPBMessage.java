/*
 * Immutable pair of a decoded frame header and its protobuf payload.
 */
package com.bridalio.fpb.protobuf;

import com.google.protobuf.Message;
import com.bridalio.fpb.Header;

public class IncomingFPBMessage {
    private final Header header;
    private final Message payload;

    public IncomingFPBMessage(Header header, Message payload) {
        this.header = header;
        this.payload = payload;
    }

    public Header getHeader() {
        return header;
    }

    public Message getPayload() {
        return payload;
    }

    /**
     * Prints the header's fields but only the payload's class name, so the payload's contents
     * never appear. Throws NullPointerException if the header or payload is null.
     */
    @Override
    public String toString() {
        return "IncomingFPBMessage{header=[protocol=" + header.getProtocol()
                + ", messageId=" + header.getMessageId()
                + ", messageTag=" + header.getMessageTag()
                + ", ticket=" + header.getTicket()
                + "], payload type=" + payload.getClass().getCanonicalName() + '}';
    }
}
