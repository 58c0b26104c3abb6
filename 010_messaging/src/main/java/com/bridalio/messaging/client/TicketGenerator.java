/*
 * Supplies request tickets in two ways: a thread-safe counter giving "1", "2", "3" and so on,
 * which restarts for each new generator instance, or a random UUID string on every call.
 */
package com.bridalio.messaging.client;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Generates the tickets that pair requests with their replies.
 */
public interface TicketGenerator {

    String getNextTicket();

    class SequenceTicketGenerator implements TicketGenerator {
        private final AtomicLong sequence = new AtomicLong();

        @Override
        public String getNextTicket() {
            return Long.toString(sequence.incrementAndGet());
        }
    }

    class UUIDTicketGenerator implements TicketGenerator {

        @Override
        public String getNextTicket() {
            return UUID.randomUUID().toString();
        }
    }
}
