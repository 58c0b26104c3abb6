/*
 * Logs every unrecognized frame list at warn level. The list is passed as an SLF4J placeholder
 * argument, so it is formatted only when warn is enabled.
 */
package com.bridalio.messaging.client;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingClientDeadLetterHandler implements ClientDeadLetterHandler {
    private static Logger logger = LoggerFactory.getLogger(LoggingClientDeadLetterHandler.class);

    @Override
    public void handleDeadLetter(List<String> frames) {
        logger.warn("Unrecognized inbound message {}", frames);
    }
}
