/*
 * Connects application code to a client transport. Requests go through the request handler with a
 * ticket from the generator, deliveries are written by the body writer and sent straight to the
 * transport, and pings wait on a per-call queue. Inbound frames arrive through
 * handleInboundMessage, which sends replies, notices and errors to the request handler, matches
 * lone pong frames against waiting pings, and passes everything else to the dead-letter handler.
 * The pings queue is shared between callers of sendPing and the inbound path.
 */
package com.bridalio.messaging.client;

import com.bridalio.messaging.client.transport.ClientTransport;
import com.bridalio.messaging.client.transport.InboundMessageListener;
import com.bridalio.messaging.messagebody.MessageBodyWriter;
import com.bridalio.messaging.util.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MessagingClient handles sending messages to named addresses and receiving them from the server
 */
public class MessagingClient implements InboundMessageListener {
    private static Logger logger = LoggerFactory.getLogger(MessagingClient.class);

    private final TicketGenerator ticketGenerator;
    private final ClientTransport clientTransport;
    private final RequestHandler requestHandler;
    private final MessageBodyWriter messageBodyWriter;
    /**
     * Holds one single-slot queue per sendPing call that is still waiting; sendPing adds its own
     * and removes it on timeout, while handleHeartbeat drains them all when a pong arrives.
     */
    private final ConcurrentLinkedQueue<BlockingQueue<String>> pings = new ConcurrentLinkedQueue<BlockingQueue<String>>();
    /**
     * Receives any inbound message that no other branch recognizes; it starts as a logging handler
     * and can be replaced through setDeadLetterHandler.
     */
    private ClientDeadLetterHandler deadLetterHandler = new LoggingClientDeadLetterHandler();

    public MessagingClient(ClientTransport clientTransport, TicketGenerator ticketGenerator, RequestHandler requestHandler, MessageBodyWriter messageBodyWriter) {
        this.clientTransport = clientTransport;
        this.ticketGenerator = ticketGenerator;
        this.requestHandler = requestHandler;
        this.messageBodyWriter = messageBodyWriter;
    }

    /**
     * Starts the client
     */
    public void start() {
        logger.info("Starting messaging client using transport [{}]", clientTransport);
        // The listener is set before the transport starts, so inbound frames are routed through
        // handleInboundMessage from the moment the transport runs.
        clientTransport.setInboundMessageListener(this);
        clientTransport.startTransport();
        requestHandler.start();
    }

    /**
     * Handle inbound message. This method implements {@link com.bridalio.messaging.client.transport.InboundMessageListener} interface
     * and is called by the transport when there is an inbound message to be processed.
     *
     * @param frames
     *     message frames, 0.th frame contains message type.
     */
    @Override
    public void handleInboundMessage(List<String> frames) {
        // The checks run in this order and the first match wins; a frame list that is not a reply,
        // notice, error or lone PONG.v1 falls through to the dead-letter handler.
        if (requestHandler.isReply(frames)) {
            requestHandler.processReply(frames);
        } else if (requestHandler.isNotice(frames)) {
            requestHandler.processNotice(frames);
        } else if (requestHandler.isError(frames)) {
            requestHandler.processError(frames);
        } else if (isHeartbeat(frames)) {
            handleHeartbeat(frames);
        } else {
            handleDeadLetter(frames);
        }
    }

    /**
     * The Class overloads only wrap the type in a TypeToken, so they behave like the TypeToken
     * overloads below.
     */
    public <T> RequestHelper<T> requestFor(Class<T> expectedType) {
        return requestHandler.requestFor(TypeToken.of(expectedType));
    }

    public <T> RequestHelper<T> requestFor(Class<T> expectedType, String address) {
        return requestHandler.requestFor(TypeToken.of(expectedType), address);
    }

    public <T> RequestHelper<T> requestFor(TypeToken<T> expectedType) {
        return requestHandler.requestFor(expectedType);
    }

    public <T> RequestHelper<T> requestFor(TypeToken<T> expectedType, String address) {
        return requestHandler.requestFor(expectedType, address);
    }

    public <T> Future<T> sendRequest(String address, TypeToken<T> returnType, Map<String, Object> parameters, NoticeHandler<String> noticeHandler) {
        // A fresh ticket is drawn for every request; the builder overload below unpacks into this
        // method, so it also gets its ticket at send time.
        return requestHandler.sendRequest(ticketGenerator.getNextTicket(), address, returnType, parameters, noticeHandler);
    }

    public <T> Future<T> sendRequest(RequestHelper<T> builder) {
        return sendRequest(builder.getAddress(), builder.getExpectedType(), builder.getParameters(), builder.getNoticeHandler());
    }

    public void deliver(final String address, final Map<String, Object> delivery) {
        String ticket = ticketGenerator.getNextTicket();
        logger.debug("[{}]: Sending delivery", ticket);
        // Frames are sent as type, ticket, address and the written body; deliverGuaranteed differs
        // only in its type frame.
        clientTransport.sendMessage("DELIVER.v1", ticket, address, messageBodyWriter.write(delivery));
    }

    public void deliverGuaranteed(final String address, final Map<String, Object> delivery) {
        String ticket = ticketGenerator.getNextTicket();
        logger.debug("[{}]: Sending guaranteed delivery", ticket);
        clientTransport.sendMessage("MUST DELIVER.v1", ticket, address, messageBodyWriter.write(delivery));
    }

    public boolean sendPing() {
        return sendPing(1, TimeUnit.SECONDS);
    }

    public boolean sendPing(long timeout, TimeUnit timeUnit) {
        logger.debug("Pinging server with timeout [{}] [{}]", timeout, timeUnit);
        // The ping carries only its type frame and no ticket, so a pong cannot be tied to one
        // particular ping.
        clientTransport.sendMessage("PING.v1");
        // Capacity one is enough because handleHeartbeat removes each queue from pings as it
        // offers to it, so a queue receives at most one value.
        BlockingQueue<String> ping = new ArrayBlockingQueue<String>(1);
        pings.offer(ping);
        try {
            String pong = ping.poll(timeout, timeUnit);
            if (pong == null) {
                logger.debug("Pong not received within [{}] [{}]", timeout, timeUnit);
                // Removing the abandoned queue stops pings from filling up with timed-out calls
                // until the next pong.
                pings.remove(ping);
                return false;
            }
            logger.debug("Pong received");
            return "PONG.v1".equals(pong);
        } catch (InterruptedException e) {
            logger.debug("Pong not received within [{}] [{}]", timeout, timeUnit);
            pings.remove(ping);
            return false;
        }
    }

    /**
     * Stops client transport and requestHandler
     */
    public void stop() {
        // The request handler stops before the transport, the reverse of the order used in start.
        requestHandler.stop();
        logger.info("Stopping messaging client transport [{}]", clientTransport);
        clientTransport.stopTransport();
    }

    /**
     * All inbound messages that are not recognized are sent to dead letter handler. Dead letter handler is logging
     * message by default.
     *
     * @param deadLetterHandler
     *     custom dead letter handler.
     */
    public void setDeadLetterHandler(ClientDeadLetterHandler deadLetterHandler) {
        this.deadLetterHandler = deadLetterHandler;
    }

    private void handleDeadLetter(List<String> frames) {
        deadLetterHandler.handleDeadLetter(frames);
    }

    private boolean isHeartbeat(List<String> frames) {
        // A message counts only if it has exactly one frame equal to PONG.v1; a two-frame PONG.v1
        // message is not a heartbeat.
        return frames.size() == 1 && "PONG.v1".equals(frames.get(0));
    }

    private void handleHeartbeat(List<String> frames) {
        // a single pong answers every pending ping
        while (!pings.isEmpty()) {
            // Each queue is removed from pings as it is filled, so a ping registered after this
            // loop empties pings waits for the next pong.
            pings.poll().offer(frames.get(0));
        }
    }

}
