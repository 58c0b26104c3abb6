package com.bridalio.messaging.server;

import com.bridalio.messaging.server.transport.ClientHandle;

import java.util.Map;

public class DefaultInboundMessage implements InboundMessage {
    private final Map<String, Object> body;

    /**
     * Keeps the body only: no service method reads the ticket, address or client of a request.
     */
    public DefaultInboundMessage(String ticket, String address, Map<String, Object> body, ClientHandle clientHandle) {
        this.body = body;
    }

    @Override
    public Map<String, Object> getBody() {
        return body;
    }
}
