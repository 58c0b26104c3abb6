/*
 * Serves inbound requests on the server side. handleRequest resolves a service method by address,
 * parses the body, invokes the method and sends the result back as REPLY.v1 with the same ticket.
 * A missing method or any exception goes to the inherited handleNoHandlerFound or
 * handleInvocationException.
 */
package com.bridalio.messaging.server;

import com.bridalio.messaging.messagebody.MessageBodyParser;
import com.bridalio.messaging.messagebody.MessageBodyWriter;
import com.bridalio.messaging.server.transport.ClientHandle;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestHandler extends AbstractInboundMessageHandler {

    private static Logger logger = LoggerFactory.getLogger(RequestHandler.class);

    public RequestHandler(ServiceMethodResolver serviceMethodResolver, MessageBodyParser messageBodyParser, MessageBodyWriter messageBodyWriter) {
        super(serviceMethodResolver, messageBodyParser, messageBodyWriter);
    }

    public boolean isRequest(List<String> frames) {
        // Requires exactly four frames with REQUEST.v1 first; the size test runs first, so an
        // empty list returns false without reaching get(0).
        return frames.size() == 4 && "REQUEST.v1".equals(frames.get(0));
    }

    public void handleRequest(String ticket, String address, String request, ClientHandle clientHandle) {
        logger.debug("[{}]: Handling request by handler address [{}]", ticket, address);
        RequestHandlerServiceMethod serviceMethod = serviceMethodResolver.resolveRequestHandler(address);
        logger.debug("[{}]: Resolved service method [{}]", ticket, serviceMethod);
        // lets see if we have any handler registered to this name
        if (serviceMethod == null) {
            // When the address resolves to null, nothing is invoked and the body is never parsed.
            handleNoHandlerFound(ticket, address, clientHandle);
        } else {
            logger.debug("[{}]: Invoking service method [{}]", ticket, serviceMethod);
            try {
                Object reply = serviceMethod.invoke(new DefaultInboundMessage(ticket, address, messageBodyParser.parse(request), clientHandle));
                // send response to client, responses are returned wrapped inside a map.
                logger.trace("[{}]: Returning reply [{}]", ticket, reply);
                // The result is wrapped under the key reply, so a return value of 42 is written as
                // the map {reply=42} and a null result as {reply=null}.
                clientHandle.sendMessage("REPLY.v1", ticket, messageBodyWriter.write(Collections.singletonMap("reply", reply)));
            } catch (Exception e) {
                // Failures from parsing, invoking, writing or sending all end up here, because
                // every one of those steps runs inside the try.
                handleInvocationException(ticket, e, clientHandle);
            }
        }
    }

}
