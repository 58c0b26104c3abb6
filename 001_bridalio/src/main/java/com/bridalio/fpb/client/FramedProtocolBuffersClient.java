/*
 * Sends and receives length-prefixed frames over a blocking socket. Each frame holds three parts
 * in order: a DER-style length of the header, a protobuf Header (protocol, message id, payload
 * length, tag and ticket), and then the protobuf payload. To send, the client asks the context's
 * message identifier for the protocol and id, builds the header, and puts all three parts into one
 * growable buffer before copying it to the socket stream. To receive, it reads the same three
 * parts in order and uses the builder factory to choose the payload type from the header. The
 * public send and receive methods are synchronized on the instance, which guards the shared ticket
 * counter. An optional listener hears about frames as they are sent or received.
 */
package com.bridalio.fpb.client;

import com.google.protobuf.Message;
import com.bridalio.fpb.Header;
import com.bridalio.fpb.MessageTag;
import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.protobuf.DERLengthSerializer;
import com.bridalio.fpb.protobuf.MessageBuilderFactory;
import com.bridalio.fpb.protobuf.MessageIdentifier;
import com.bridalio.fpb.server.FpbProtocolsContext;

import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang3.Validate;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferInputStream;
import org.jboss.netty.buffer.ChannelBuffers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"ConstantConditions", "SynchronizationOnFieldSharedAmongMethods"})
public class FramedProtocolBuffersClient {
    // Optional. When null, sends and receives skip the notifications.
    private MessageListener messageListenerCallback;

    // Called after a frame is flushed or fully read. The name given to the constructor is passed
    // as remoteAddress, and this client passes null as the tag to messageReceived.
    public interface MessageListener {
        void messageReceived(Message message, MessageTag messageTag, Integer ticket, String remoteAddress);

        void messageSent(Message message, MessageTag messageTag, Integer ticket, String remoteAddress);
    }

    // Holds a received frame's decoded header together with its payload, as returned by
    // receiveResponse().
    public static class PeerMessage {
        private final Header header;
        private final Message payload;

        public PeerMessage(Header header, Message payload) {
            this.header = header;
            this.payload = payload;
        }

        public Header getHeader() {
            return header;
        }

        public Message getPayload() {
            return payload;
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(FramedProtocolBuffersClient.class);
    // Shared by all instances; the serializer keeps no state and only writes to or reads from the
    // buffer it is given.
    @SuppressWarnings("SpellCheckingInspection")
    private static final DERLengthSerializer HEADER_LENGTH_SERIALIZER = new DERLengthSerializer();

    private final MessageBuilderFactory<Integer> messageBuilderFactory;
    private final MessageIdentifier<Integer> messageIdentifier;
    private final Socket socket;
    private final String name;
    // Number stamped on the next sent header. It starts at 0 and goes up by one only after a send
    // is flushed without an IOException, so a failed send reuses the same number.
    private int ticket = 0;

    // Nothing here connects the socket, yet getOutputStream and getInputStream need it connected
    // before any send or receive.
    public FramedProtocolBuffersClient(FpbProtocolsContext fpbProtocolsContext, Socket socket, String name) {
        this.messageBuilderFactory = fpbProtocolsContext.getBuilderFactory();
        this.messageIdentifier = fpbProtocolsContext.getMessageIdentifier();
        this.socket = socket;
        this.name = name;
    }

    // Sends with the REQUEST tag. When debug is on, the payload is logged here and again by the
    // two-argument overload.
    public synchronized void sendRequest(Message request) throws IOError {
        Validate.notNull(request, "'request' cannot be null");

        if (logger.isDebugEnabled()) {
            logger.debug("Sending request '{}'", ReflectionToStringBuilder.toString(request, ToStringStyle.MULTI_LINE_STYLE));
        }
        sendRequest(request, MessageTag.REQUEST);
    }

    // If the identifier knows no protocol for the message's descriptor file, Validate throws
    // NullPointerException before anything is written. Socket IOExceptions come back wrapped in
    // IOError, which is an Error, so callers need not declare them.
    public synchronized void sendRequest(Message request, MessageTag tag) throws IOError {
        try {
            Validate.notNull(request, "'request' cannot be null");
            Validate.notNull(messageIdentifier.getProtocol(request),
                    String.format("Protocol for message '%s' not known for client. Check messageBuilderFactory and messageIdentifier construction.", request.getClass()));

            if (logger.isDebugEnabled()) {
                logger.debug("Sending {}, {}, '{}'", tag, ticket, ReflectionToStringBuilder.toString(request, ToStringStyle.MULTI_LINE_STYLE));
            }

            OutputStream stream = socket.getOutputStream();
            // The whole frame is built in memory first, so it reaches the stream as one copy
            // followed by one flush.
            ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();

            // write to buffer
            Header header = createRequestHeader(request, ticket, tag, messageIdentifier);
            // The header's own size is the length prefix, while the payload length travels inside
            // the header. For example, a 12-byte header gives the single prefix byte 0x0C.
            writeRequestHeaderLength(buffer, header.getSerializedSize());
            writeRequestHeader(buffer, header);
            writeRequestPayload(buffer, request);

            // flush
            flushRequest(stream, buffer);

            // Runs after the flush and before the increment, so the listener sees the same ticket
            // that went on the wire.
            if (messageListenerCallback != null) {
                messageListenerCallback.messageSent(request, tag, ticket, name);
            }

            ticket++;
        } catch (IOException e) {
            throw new IOError(e);
        }
    }

    // Holding the lock across both steps stops other callers on this instance from interleaving.
    // The reply taken is simply the next frame read, with no ticket matching.
    public synchronized <T extends Message> T sendRequestAndReceiveResponse(Message request, Class<T> tClass) {
        sendRequest(request);
        return receiveResponse(tClass);
    }

    // Compares the exact runtime class, so a subclass of tClass is rejected. On a mismatch, Error
    // is thrown after the frame has already been consumed from the stream.
    public synchronized <T extends Message> T receiveResponse(Class<T> tClass) {
        Message message = receiveResponse().getPayload();

        if (message.getClass().equals(tClass)) {
            return (T) message;
        } else {
            throw new Error(String.format("Could not cast. Received message '%s' is not instance of '%s'", message.getClass(), tClass));
        }
    }

    // Reads one frame in three steps that share one buffer. The first byte tells how many more
    // length bytes follow, the decoded length says how many header bytes to read, and the header's
    // payload length says how many payload bytes to read.
    public synchronized PeerMessage receiveResponse() throws IOError {
        try {
            InputStream inputStream = socket.getInputStream();
            ChannelBuffer buffer = ChannelBuffers.dynamicBuffer();

            // Kept in the buffer because the length deserializer reads this byte again from there.
            byte firstByte = readFirstByte(buffer, inputStream);
            Integer headerLength = readResponseHeaderLength(buffer, firstByte, inputStream);
            Header header = readResponseHeader(buffer, headerLength, inputStream);
            PeerMessage peerMessage = new PeerMessage(header, readResponse(buffer, header, inputStream));

            if (logger.isDebugEnabled()) {
                logger.debug("Received '{}'", ReflectionToStringBuilder.toString(peerMessage, ToStringStyle.MULTI_LINE_STYLE));
            }
            if (messageListenerCallback != null) {
                messageListenerCallback.messageReceived(peerMessage.getPayload(), null, header.getTicket(), name);
            }

            return peerMessage;
        } catch (IOException e) {
            throw new IOError(e);
        }
    }

    // The payload length comes from getSerializedSize(), which must equal the number of bytes
    // toByteArray() writes later, or the reader will not find the end of the frame.
    private Header createRequestHeader(Message request, Integer ticket, MessageTag tag, MessageIdentifier<Integer> messageIdentifier) {
        return createMessageHeader(messageIdentifier.getProtocol(request), messageIdentifier.getMessageIdentifier(request), request.getSerializedSize(), tag, ticket);
    }

    private Header createEmptyMessageHeader(Protocol protocol, Integer messageId, MessageTag tag, Integer ticket) {
        return createMessageHeader(protocol, messageId, 0, tag, ticket);
    }

    // Tag and ticket are optional: null leaves that header field unset instead of writing a
    // default.
    private Header createMessageHeader(Protocol protocol, Integer messageId, int payloadLength, MessageTag tag, Integer ticket) {
        Header.Builder builder = Header.newBuilder();
        builder.setProtocol(protocol);
        builder.setMessageId(messageId);
        builder.setPayloadLength(payloadLength);
        if (tag != null) {
            builder.setMessageTag(tag);
        }
        if (ticket != null) {
            builder.setTicket(ticket);
        }

        return builder.build();
    }

    private void writeRequestHeaderLength(ChannelBuffer buffer, int headerLength) {
        HEADER_LENGTH_SERIALIZER.serialize(headerLength, buffer);
    }

    private void writeRequestPayload(ChannelBuffer buffer, Message request) {
        writeMessage(buffer, request);
    }

    private void writeRequestHeader(ChannelBuffer buffer, Header header) {
        writeMessage(buffer, header);
    }

    private void writeMessage(ChannelBuffer buffer, Message message) {
        buffer.writeBytes(message.toByteArray());
    }

    // Copies only the buffer's readable bytes, which here are the whole frame just written.
    private void flushRequest(OutputStream stream, ChannelBuffer buffer) throws IOException {
        IOUtils.copy(new ChannelBufferInputStream(buffer), stream);
        stream.flush();
    }

    private byte readFirstByte(ChannelBuffer buffer, InputStream inputStream) throws IOException {
        byte firstByte = (byte) inputStream.read();
        buffer.writeByte(firstByte);
        return firstByte;
    }

    private int readResponseHeaderLength(ChannelBuffer buffer, byte firstByte, InputStream inputStream) throws IOException {
        // A short-form first byte reads zero extra bytes. For example, first byte 0x82 reads two
        // more, and deserialize then takes all three from the buffer and returns their big-endian
        // value.
        buffer.writeBytes(inputStream, DERLengthSerializer.numberOfLengthBytes(firstByte));
        return HEADER_LENGTH_SERIALIZER.deserialize(buffer);
    }

    private Header readResponseHeader(ChannelBuffer buffer, Integer headerLength, InputStream inputStream) throws IOException {
        buffer.writeBytes(inputStream, headerLength);
        Header.Builder headerBuilder = Header.newBuilder();
        // readBytes moves the buffer's reader index past the header, so the payload read next
        // starts at its own first byte.
        return headerBuilder.mergeFrom(buffer.readBytes(headerLength).array()).build();
    }

    private Message readResponse(ChannelBuffer buffer, Header header, InputStream inputStream) throws IOException {
        buffer.writeBytes(inputStream, header.getPayloadLength());
        // The header's protocol and message id pick the type to build, and merging fills it from
        // exactly payloadLength bytes.
        Message.Builder builder = messageBuilderFactory.getMessageBuilder(header.getProtocol(), header.getMessageId());
        return builder.mergeFrom(buffer.readBytes(header.getPayloadLength()).array()).build();
    }

    public void flush() throws IOException {
        if (socket != null && socket.isConnected()) {
            OutputStream stream = socket.getOutputStream();
            stream.flush();
        }
    }

    public void disconnect() throws IOException {
        socket.close();
    }

    public void setMessageListenerCallback(MessageListener callback) {
        messageListenerCallback = callback;
    }
}
