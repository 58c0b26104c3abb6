/*
 * Binds a ServerTransport and acts as its listener, so inbound messages arrive here one at a time
 * on the transport thread, and a slow request delays every later message. Messages that the
 * request handler accepts are passed on to it, a lone PING.v1 frame is answered with PONG.v1, and
 * anything else is only logged.
 */
package com.bridalio.messaging.server;

import com.bridalio.messaging.server.transport.ClientHandle;
import com.bridalio.messaging.server.transport.ServerTransport;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Messaging server: hands REQUEST frames to the {@link RequestHandler} and answers PING.
 */
public class MessagingServer implements ServerTransport.Listener {
    private static Logger logger = LoggerFactory.getLogger(MessagingServer.class);

    private final ServerTransport serverTransport;
    private final RequestHandler requestHandler;

    public MessagingServer(String address, RequestHandler requestHandler) {
        this.serverTransport = new ServerTransport(address);
        this.requestHandler = requestHandler;
    }

    public void start() {
        serverTransport.start(this);
        logger.info("Messaging server listening on [{}]", serverTransport.getEndpoint());
    }

    public String getEndpoint() {
        return serverTransport.getEndpoint();
    }

    public void stop() {
        logger.info("Stopping messaging server on [{}]", serverTransport.getEndpoint());
        serverTransport.stop();
    }

    @Override
    public void handleInboundMessage(List<String> frames, ClientHandle clientHandle) {
        if (requestHandler.isRequest(frames)) {
            // Frames 1 to 3 are passed on in order; if isRequest accepts a message with fewer than
            // four frames, this throws IndexOutOfBoundsException, which ServerTransport logs.
            requestHandler.handleRequest(frames.get(1), frames.get(2), frames.get(3), clientHandle);
        } else if (frames.size() == 1 && "PING.v1".equals(frames.get(0))) {
            clientHandle.sendMessage("PONG.v1");
        } else {
            logger.warn("Unhandled inbound message {}", frames);
        }
    }
}
