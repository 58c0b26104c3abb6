package com.bridalio.messaging.client;

import java.util.List;

/**
 * Receives inbound messages the client does not recognize.
 */
public interface ClientDeadLetterHandler {

    void handleDeadLetter(List<String> frames);
}
