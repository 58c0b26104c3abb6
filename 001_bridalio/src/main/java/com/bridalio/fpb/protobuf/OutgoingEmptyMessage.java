/*
 * Immutable set of header values for a frame that carries no message object: protocol, message id,
 * tag and ticket.
 */
package com.bridalio.fpb.protobuf;

import com.bridalio.fpb.MessageTag;
import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.control.MessageId;

public class OutgoingEmptyMessage {
    private final Protocol protocol;
    private final MessageId messageId;
    private final MessageTag messageTag;
    /**
     * A primitive int, so unlike OutgoingFPBMessage this always carries a ticket, defaulting to
     * nothing else.
     */
    private final int ticket;

    public OutgoingEmptyMessage(Protocol protocol, MessageId messageId, MessageTag messageTag, int ticket) {
        this.protocol = protocol;
        this.messageId = messageId;
        this.messageTag = messageTag;
        this.ticket = ticket;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public MessageId getMessageId() {
        return messageId;
    }

    public MessageTag getMessageTag() {
        return messageTag;
    }

    public int getTicket() {
        return ticket;
    }

    /**
     * The protocol is left out of the text.
     */
    @Override
    public String toString() {
        return "OutgoingEmptyMessage{" +
                "messageId=" + messageId +
                ", messageTag=" + messageTag +
                ", ticket=" + ticket +
                '}';
    }
}
