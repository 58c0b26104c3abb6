/*
 * Holds the resolver, parser and writer that concrete inbound handlers share. It also turns two
 * failures into an answer to the client: no service method for an address, or an exception thrown
 * by a service method. Each failure is logged and sent as three frames, ERROR.v1, the ticket, and
 * a JSON body with a single error property.
 */
package com.bridalio.messaging.server;

import com.bridalio.messaging.messagebody.MessageBodyParser;
import com.bridalio.messaging.messagebody.MessageBodyWriter;
import com.bridalio.messaging.server.transport.ClientHandle;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the server's inbound message handlers; failures go back to the client as ERROR frames.
 */
public abstract class AbstractInboundMessageHandler {
    private static Logger logger = LoggerFactory.getLogger(AbstractInboundMessageHandler.class);

    protected final ServiceMethodResolver serviceMethodResolver;
    protected final MessageBodyParser messageBodyParser;
    protected final MessageBodyWriter messageBodyWriter;

    protected AbstractInboundMessageHandler(ServiceMethodResolver serviceMethodResolver, MessageBodyParser messageBodyParser,
            MessageBodyWriter messageBodyWriter) {
        this.serviceMethodResolver = serviceMethodResolver;
        this.messageBodyParser = messageBodyParser;
        this.messageBodyWriter = messageBodyWriter;
    }

    protected void handleNoHandlerFound(String ticket, String address, ClientHandle clientHandle) {
        logger.warn("[{}]: No handler registered for address [{}]", ticket, address);
        sendError(ticket, "No handler registered for address [" + address + "]", clientHandle);
    }

    protected void handleInvocationException(String ticket, Exception e, ClientHandle clientHandle) {
        logger.warn("[{}]: Service method failed", ticket, e);
        // The text is the exception's simple class name and message, e.g. an IllegalStateException
        // with message closed gives "IllegalStateException: closed", and a null message gives
        // "IllegalStateException: null".
        sendError(ticket, e.getClass().getSimpleName() + ": " + e.getMessage(), clientHandle);
    }

    private void sendError(String ticket, String error, ClientHandle clientHandle) {
        clientHandle.sendMessage("ERROR.v1", ticket, messageBodyWriter.write(Collections.singletonMap("error", error)));
    }
}
