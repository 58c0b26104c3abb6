package com.bridalio.messaging.client.transport;

import java.util.List;

/**
 * RequestHandler accepts replies, errors and notices only as three frames.
 */
public interface InboundMessageListener {

    /**
     * @param frames
     *     message frames, 0.th frame contains message type.
     */
    void handleInboundMessage(List<String> frames);
}
