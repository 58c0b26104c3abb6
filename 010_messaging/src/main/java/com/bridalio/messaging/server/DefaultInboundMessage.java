package com.bridalio.messaging.server;

import com.bridalio.messaging.server.transport.ClientHandle;

import java.util.Map;

public class DefaultInboundMessage implements InboundMessage {
    private final String ticket;
    private final String address;
    private final Map<String, Object> body;
    private final ClientHandle clientHandle;

    public DefaultInboundMessage(String ticket, String address, Map<String, Object> body, ClientHandle clientHandle) {
        this.ticket = ticket;
        this.address = address;
        this.body = body;
        this.clientHandle = clientHandle;
    }

    @Override
    public String getTicket() {
        return ticket;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public Map<String, Object> getBody() {
        return body;
    }

    @Override
    public ClientHandle getClientHandle() {
        return clientHandle;
    }
}
