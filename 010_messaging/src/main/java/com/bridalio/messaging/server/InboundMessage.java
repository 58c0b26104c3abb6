package com.bridalio.messaging.server;

import com.bridalio.messaging.server.transport.ClientHandle;

import java.util.Map;

public interface InboundMessage {

    String getTicket();

    String getAddress();

    /**
     * @return the request parameters by name; objects sent with a schema name are instances of their class
     */
    Map<String, Object> getBody();

    ClientHandle getClientHandle();
}
