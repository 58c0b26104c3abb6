/*
 * Serialises outbound messages into the framing the decoder reads: a DER-coded header length, a
 * protobuf Header, then the payload. For an OutgoingFPBMessage, the protocol and message id come
 * from the payload's type through the message identifier, and the payload length is the payload's
 * serialised size. An OutgoingEmptyMessage gets a header only, with length zero. Any other object
 * passes through unchanged, and only FPB messages are dumped to the SPM message logger.
 */
package com.bridalio.fpb.server.handlers;

import com.google.protobuf.Message;
import com.bridalio.fpb.Header;
import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.protobuf.DERLengthSerializer;
import com.bridalio.fpb.protobuf.MessageIdentifier;
import com.bridalio.fpb.protobuf.OutgoingEmptyMessage;
import com.bridalio.fpb.protobuf.OutgoingFPBMessage;
import com.bridalio.fpb.server.SpringToNettyChainBridge;
import com.bridalio.fpb.server.handlers.utils.SpmMessageLogger;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChannelHandler.Sharable
public class FramedProtocolBuffersEncoder extends OneToOneEncoder {

    private static Logger logger = LoggerFactory.getLogger(FramedProtocolBuffersEncoder.class);
    private static final DERLengthSerializer HEADER_LENGTH_SERIALIZER = new DERLengthSerializer();

    private SpmMessageLogger spmMessageLogger;
    /**
     * Maps a payload message to its protocol and numeric message id.
     */
    private final MessageIdentifier<Integer> identifier;


    public FramedProtocolBuffersEncoder(SpringToNettyChainBridge bridge) {
        this.spmMessageLogger = bridge.getSpmMessageLogger();
        this.identifier = bridge.getFpbProtocolsContext().getMessageIdentifier();
    }

    @Override
    protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg) throws Exception {
        if (msg instanceof OutgoingEmptyMessage) {
            return encodeEmptyMessage((OutgoingEmptyMessage) msg);
        } else if (msg instanceof OutgoingFPBMessage) {
            return encodeFPBMessage((OutgoingFPBMessage) msg);
        } else {
            // Objects of other types go downstream untouched.
            return msg;
        }
    }

    private Object encodeEmptyMessage(OutgoingEmptyMessage message) {

        logger.debug("Serializing message [{}]", message);

        // create message header
        Header header = createMessageHeader(message);
        ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
        // The length written is the header's serialised size, so the reader knows where the header
        // ends; for example, a 12-byte header is preceded by the DER form of 12.
        writeResponseHeaderLength(buffer, header.getSerializedSize());
        writeResponseHeader(buffer, header);
        logger.debug("Done serializing message [{}]", message);
        return buffer;
    }

    private Object encodeFPBMessage(OutgoingFPBMessage message) {

        logger.debug("Serializing message [{}]", message);

        // create message header
        final Protocol protocol = identifier.getProtocol(message.getPayload());
        final int messageIdentifier = identifier.getMessageIdentifier(message.getPayload());

        logger.debug(
                "Serializing message identifier [{}] from protocol [{}]",
                messageIdentifier,
                protocol);

        // getSerializedSize equals the length of toByteArray, so the header's payload length
        // matches the bytes that writeResponsePayload writes.
        Header header = createMessageHeader(message, protocol, messageIdentifier, message.getPayload().getSerializedSize());

        ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();
        writeResponseHeaderLength(buffer, header.getSerializedSize());
        writeResponseHeader(buffer, header);
        writeResponsePayload(buffer, message.getPayload());

        logger.debug(
                "Done serializing message identifier [{}] from protocol [{}]",
                messageIdentifier,
                protocol);
        // Dumped after framing, so the log shows the header that is actually sent.
        spmMessageLogger.dumpSent(header, message);

        return buffer;
    }

    private Header createMessageHeader(OutgoingEmptyMessage message) {
        Header.Builder headerBuilder = Header.newBuilder();
        headerBuilder.setProtocol(message.getProtocol());
        headerBuilder.setMessageId(message.getMessageId().getNumber());
        headerBuilder.setPayloadLength(0);
        headerBuilder.setMessageTag(message.getMessageTag());
        headerBuilder.setTicket(message.getTicket());
        return headerBuilder.build();
    }

    private Header createMessageHeader(OutgoingFPBMessage message, Protocol protocol, int messageIdentifier, int payloadLength) {
        Header.Builder headerBuilder = Header.newBuilder();
        headerBuilder.setProtocol(protocol);
        headerBuilder.setMessageId(messageIdentifier);
        headerBuilder.setPayloadLength(payloadLength);
        headerBuilder.setMessageTag(message.getMessageTag());
        // The ticket is optional for FPB messages and stays unset when null, while empty messages
        // always set it.
        if (message.getTicket() != null) {
            headerBuilder.setTicket(message.getTicket());
        }
        return headerBuilder.build();
    }

    private void writeResponseHeaderLength(ChannelBuffer buffer, int headerLength) {
        HEADER_LENGTH_SERIALIZER.serialize(headerLength, buffer);
    }

    private void writeResponseHeader(ChannelBuffer buffer, Header header) {
        writeMessage(buffer, header);
    }

    private void writeResponsePayload(ChannelBuffer buffer, Message response) {
        writeMessage(buffer, response);
    }

    /**
     * toByteArray gives the plain protobuf bytes with no length prefix, so framing depends
     * entirely on the header-length prefix and the payload length field.
     */
    private void writeMessage(ChannelBuffer buffer, Message message) {
        buffer.writeBytes(message.toByteArray());
    }
}
