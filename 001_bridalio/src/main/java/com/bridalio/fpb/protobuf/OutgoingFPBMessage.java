/*
 * Immutable pairing of a payload with the tag and optional ticket for its frame header.
 */
package com.bridalio.fpb.protobuf;

import com.google.protobuf.Message;
import com.bridalio.fpb.MessageTag;

public class OutgoingFPBMessage {
    private final MessageTag messageTag;
    /**
     * Boxed so it can be null; the two-argument constructor leaves it null.
     */
    private final Integer ticket;
    private final Message payload;

    public OutgoingFPBMessage(MessageTag messageTag, Integer ticket, Message payload) {
        this.messageTag = messageTag;
        this.ticket = ticket;
        this.payload = payload;
    }

    public OutgoingFPBMessage(MessageTag messageTag, Message payload) {
        this.messageTag = messageTag;
        this.ticket = null;
        this.payload = payload;
    }

    public MessageTag getMessageTag() {
        return messageTag;
    }

    public Integer getTicket() {
        return ticket;
    }

    public Message getPayload() {
        return payload;
    }

    /**
     * Shows only the payload's class name, not its contents. Throws NullPointerException if the
     * payload is null.
     */
    @Override
    public String toString() {
        return "OutgoingFPBMessage{" +
                "messageTag=" + messageTag +
                ", ticket=" + ticket +
                ", payload type=" + payload.getClass().getCanonicalName() +
                '}';
    }
}
