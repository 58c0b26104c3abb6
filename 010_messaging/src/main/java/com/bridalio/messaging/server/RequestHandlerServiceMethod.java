package com.bridalio.messaging.server;

/**
 * Answers the requests sent to one address; the returned value is the reply.
 */
public interface RequestHandlerServiceMethod {

    /**
     * An exception thrown here reaches the client as an error that fails its future.
     */
    Object invoke(InboundMessage message) throws Exception;
}
