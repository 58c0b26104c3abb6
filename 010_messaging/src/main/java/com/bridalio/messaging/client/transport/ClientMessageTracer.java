package com.bridalio.messaging.client.transport;

import java.util.List;

/**
 * Sees every message the client transport sends and receives.
 */
public interface ClientMessageTracer {

    void traceOutboundMessage(List<String> frames);

    void traceInboundMessage(List<String> frames);
}
