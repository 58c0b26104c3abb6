/*
 * Turns the inbound byte stream of a Netty channel into IncomingFPBMessage objects. Each frame is
 * a DER-encoded header length, then a protobuf Header, then a payload whose length the header
 * carries. decode marks the reader index and rewinds to it whenever the header or payload is still
 * incomplete, so FrameDecoder calls it again when more bytes arrive. Bad framing closes the
 * channel. Messages whose protocol and id have no builder in the bridge's factory are skipped, and
 * requests among them get a MESSAGE_REJECTED reply. Payload parse failures are logged, reported as
 * incidents and, for requests, answered with MessageRejected.
 */
package com.bridalio.fpb.server.handlers;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.bridalio.fpb.Header;
import com.bridalio.fpb.MessageTag;
import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.control.MessageId;
import com.bridalio.fpb.control.MessageRejected;
import com.bridalio.fpb.control.RejectReason;
import com.bridalio.fpb.protobuf.DERLengthSerializer;
import com.bridalio.fpb.protobuf.IncomingFPBMessage;
import com.bridalio.fpb.protobuf.OutgoingEmptyMessage;
import com.bridalio.fpb.server.SpringToNettyChainBridge;
import com.bridalio.vault.incident.IncidentSource;
import com.bridalio.vault.util.PaymentSystemMDC;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.FrameDecoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodes a Framed Protocol Buffers message.<br>
 *
 * The decoder reads header length that precedes all messages. Message header is <br>
 * scanned to see if the message is understood. If yes, request gets further <br>
 * processing - message payload is read and passed to channels to decide. <br>
 * Otherwise payload is skipped and not understood message is returned to the client.
 *
 **/
@ChannelHandler.Sharable
public class FramedProtocolBuffersDecoder extends FrameDecoder {

    private static Logger logger = LoggerFactory.getLogger(FramedProtocolBuffersDecoder.class);
    private static final DERLengthSerializer HEADER_LENGTH_SERIALIZER = new DERLengthSerializer();
    /**
     * 1,048,576 bytes, used as the upper limit for both the header length and the payload length.
     */
    private static final int MAX_LENGTH = 1024 * 1024;

    /**
     * Supplies the builder factory, message logger and incident service. The handler is sharable,
     * so per-channel progress is kept only in the buffer's reader index, not in fields.
     */
    private final SpringToNettyChainBridge bridge;


    public FramedProtocolBuffersDecoder(SpringToNettyChainBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) throws Exception {

        logger.debug("Channel [{}], byte count [{}]", channel.getId(), buffer.readableBytes());
        // Every "wait for more data" path resets to this mark, so the next call starts again at
        // the frame's length prefix.
        buffer.markReaderIndex();

        // read message length (x bytes from the beginning)
        Integer headerLength = readRequestHeaderLength(buffer);
        // A null length means the prefix itself is not fully available yet, which the check below
        // treats as missing data.
        if (headerLength != null && headerLength > MAX_LENGTH) {
            logger.error("Header length [{}] over [{}] bytes, framing broken - closing channel", headerLength, MAX_LENGTH);
            // The stream position cannot be resynchronised after an oversized length, so the
            // connection is dropped instead of waiting for more bytes.
            channel.close();
            buffer.resetReaderIndex();
            return null;
        }

        // have we got enough data?
        if (headerLength == null || buffer.readableBytes() < headerLength) {
            buffer.resetReaderIndex();
            logger.debug("Not enough bytes to deserialize header - aborting");
            return null; // some part of data is missing - wait for next buffer
        }

        // read message header
        Header.Builder parsedHeader = parseRequestHeader(headerLength, buffer);
        // The header bytes are already consumed here, and this path closes the channel without
        // rewinding.
        if (!checkPayloadLength(parsedHeader)) {
            logger.error("No payload length in header, framing broken - closing channel");
            channel.close();
            return null;
        }
        if (parsedHeader.getPayloadLength() > MAX_LENGTH) {
            logger.error("Payload length [{}] over [{}] bytes, framing broken - closing channel", parsedHeader.getPayloadLength(), MAX_LENGTH);
            channel.close();
            buffer.resetReaderIndex();
            return null;
        }

        // Example: the header says 500 payload bytes but only 300 are readable. The index rewinds
        // to the mark, and the header is parsed again on the next call.
        if (buffer.readableBytes() < parsedHeader.getPayloadLength()) {
            buffer.resetReaderIndex();
            logger.debug("Not enough bytes to deserialize payload - aborting");
            return null; // some part of data is missing - wait for next buffer
        }

        // is the message understood?
        if (!messageUnderstood(parsedHeader)) {
            logger.warn("Message not understood. Protocol = [{}], messageId = [{}], payloadLength = [{}]",
                    parsedHeader.getProtocol(),
                    parsedHeader.getMessageId(),
                    parsedHeader.getPayloadLength()
            );
            // This is reached only once the whole payload is buffered, so skipping it leaves the
            // reader index at the start of the next frame.
            handleNotUnderstoodMessage(parsedHeader, channel, buffer);
            return null; // message discarded
        }
        Header header = parsedHeader.build();
        logger.debug(
                "De-serialized message header with identifier [{}] and family [{}]",
                header.getMessageId(),
                header.getProtocol()
        );

        // read message payload
        Message.Builder messageBuilder = bridge.getFpbProtocolsContext().getBuilderFactory().getMessageBuilder(header.getProtocol(), header.getMessageId());
        // messageBuilder is non-null here because messageUnderstood already succeeded with the
        // same protocol and id lookup.
        logger.debug("De-serializing message [{}]", messageBuilder.getDescriptorForType().getName());
        try {
            IncomingFPBMessage message = readRequestPayload(header, messageBuilder, buffer);
            // Puts the ticket into the logging MDC so later log lines on this thread carry it.
            PaymentSystemMDC.put(PaymentSystemMDC.Key.SPM_TICKET_NUMBER, message.getHeader().getTicket());
            bridge.getSpmMessageLogger().dumpReceived(header, message);
            return message;
        } catch (Exception ex) {
            // The same errId goes into the log, the incident and the text of the reject message,
            // so the three can be matched.
            String errId = bridge.getIncidentService().generateErrorMessageUid();
            logger.error("Message decoding failed, ticket {}, protocol {}, errId={}", header.getTicket(), header.getProtocol(), errId, ex);
            bridge.getIncidentService().error(IncidentSource.SPM, "Message decoding failed", "Remote address: " + ctx.getChannel().getRemoteAddress().toString(), errId);
            // Only requests are answered. Other tags fail silently, and the frame is dropped
            // because readBytes has already advanced past the payload.
            if (header.getMessageTag() == MessageTag.REQUEST) {
                SpmChannelHandler.sendMessage(ctx, header.getTicket(), MessageRejected.newBuilder()
                        .setRejectReason(RejectReason.MESSAGE_DECODING_FAILED)
                        .setMessage("Internal error: " + errId)
                        .build());
            }
            return null;
        }
    }

    private Integer readRequestHeaderLength(ChannelBuffer buffer) {
        // Consumes the length prefix. decode handles a null result as an incomplete prefix.
        return HEADER_LENGTH_SERIALIZER.deserialize(buffer);
    }

    private Header.Builder parseRequestHeader(int length, ChannelBuffer buffer) throws InvalidProtocolBufferException {
        // readBytes advances the reader index by exactly length bytes, so the payload starts at
        // the new index.
        return Header.newBuilder().mergeFrom(buffer.readBytes(length).array());
    }

    private boolean checkPayloadLength(Header.Builder parsedHeader) {
        // A missing or negative length would make skipBytes and readBytes meaningless, so both
        // cases count as broken framing.
        return parsedHeader.hasPayloadLength() && parsedHeader.getPayloadLength() >= 0;
    }

    private boolean messageUnderstood(Header.Builder parsedHeader) {
        // All three must hold. A known protocol with an unregistered message id is still not
        // understood.
        return (
                parsedHeader.hasProtocol() &&
                parsedHeader.hasMessageId() &&
                bridge.getFpbProtocolsContext().getBuilderFactory().getMessageBuilder(parsedHeader.getProtocol(), parsedHeader.getMessageId()) != null
        );
    }

    private void handleNotUnderstoodMessage(Header.Builder header, Channel channel, ChannelBuffer buffer) {
        // Both branches skip the payload. Only a request also gets a reply.
        if (header.getMessageTag() == MessageTag.REQUEST) {
            logger.debug("Message tag = [{}] - sending message not understood response", header.getMessageTag());
            discardMessage(header.getPayloadLength(), buffer);
            respondWithMessageNotUnderstood(header, channel);
        } else {
            logger.debug("Message tag = [{}] - discarding message", header.getMessageTag());
            discardMessage(header.getPayloadLength(), buffer);
        }
    }

    private void discardMessage(int payloadLength, ChannelBuffer buffer) {
        buffer.skipBytes(payloadLength);
    }

    private void respondWithMessageNotUnderstood(Header.Builder header, Channel channel) {
        // The reply carries the client's ticket so the client can match the rejection to its
        // request. It has no payload.
        Channels.write(channel,
                new OutgoingEmptyMessage(Protocol.FPB_CONTROL,
                        MessageId.MESSAGE_REJECTED,
                        MessageTag.RESPONSE,
                        header.getTicket()));
    }

    private IncomingFPBMessage readRequestPayload(Header header, Message.Builder builder, ChannelBuffer buffer) throws Exception {
        // Reads exactly payloadLength bytes, leaving any following frame in the buffer for the
        // next decode call.
        Message payload = builder.mergeFrom(buffer.readBytes(header.getPayloadLength()).array()).build();
        return new IncomingFPBMessage(header, payload);
    }
}
