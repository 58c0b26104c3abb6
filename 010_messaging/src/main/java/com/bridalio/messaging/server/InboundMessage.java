package com.bridalio.messaging.server;

import java.util.Map;

/**
 * This is what the server passes to a service method for each request.
 */
public interface InboundMessage {

    /**
     * @return the request parameters by name; objects sent with a schema name are instances of their class
     */
    Map<String, Object> getBody();
}
