/*
 * Collects client settings through chained calls. build then wires them into a started
 * MessagingClient: one transport, one schema shared by the parser and the writer, a request
 * handler and a ticket generator. Each build call creates fresh objects from the current settings,
 * so one builder can produce several clients.
 */
package com.bridalio.messaging.client;

import com.bridalio.messaging.client.transport.ClientMessageTracer;
import com.bridalio.messaging.client.transport.ClientTransport;
import com.bridalio.messaging.messagebody.MessageBodyParser;
import com.bridalio.messaging.messagebody.MessageBodyWriter;
import com.bridalio.messaging.messagebody.MessageSchema;

import java.util.Collections;
import java.util.Map;

/**
 * Builds a started {@link MessagingClient}.
 */
public class MessagingClientBuilder {
    private String[] addresses;
    private int workerThreadCount = 1;
    /**
     * Until a schema method is called, messages are described by an empty schema map; each of the
     * three schema methods replaces whatever an earlier call set.
     */
    private MessageSchema schema = MessageSchema.map(Collections.<String, Class>emptyMap());
    private TicketGenerator ticketGenerator;
    private boolean uuidTickets;
    /**
     * The default is 30 seconds; maxRetryCount defaults to 0 and workerThreadCount to 1.
     */
    private long requestTimeoutMillis = 30000;
    private int maxRetryCount;
    private ClientMessageTracer messageTracer;
    private ClientDeadLetterHandler deadLetterHandler;

    public static MessagingClientBuilder newMessagingClient() {
        return new MessagingClientBuilder();
    }

    /**
     * @param addresses
     *     server addresses, e.g. {@code tcp://host:port}
     */
    public MessagingClientBuilder connectTo(String... addresses) {
        this.addresses = addresses;
        return this;
    }

    public MessagingClientBuilder withWorkerThreadCount(int workerThreadCount) {
        this.workerThreadCount = workerThreadCount;
        return this;
    }

    public MessagingClientBuilder handleSchemaAsClassName() {
        this.schema = MessageSchema.className();
        return this;
    }

    public MessagingClientBuilder handleSchemaAsClassSimpleName(String packageName) {
        this.schema = MessageSchema.classSimpleName(packageName);
        return this;
    }

    public MessagingClientBuilder withSchemaMap(Map<String, Class> schemaMap) {
        this.schema = MessageSchema.map(schemaMap);
        return this;
    }

    /**
     * A custom ticket generator takes precedence over {@link #withSequenceTickets()} and {@link #withUUIDTickets()}.
     */
    public MessagingClientBuilder withTicketGenerator(TicketGenerator ticketGenerator) {
        this.ticketGenerator = ticketGenerator;
        return this;
    }

    public MessagingClientBuilder withSequenceTickets() {
        // This only flips the flag that build reads; a generator set through withTicketGenerator
        // still wins.
        this.uuidTickets = false;
        return this;
    }

    public MessagingClientBuilder withUUIDTickets() {
        this.uuidTickets = true;
        return this;
    }

    public MessagingClientBuilder withRequestTimeout(int seconds) {
        // Multiplying by 1000L widens to long before the product, so 3,000,000 seconds gives
        // 3,000,000,000 ms instead of overflowing int.
        this.requestTimeoutMillis = seconds * 1000L;
        return this;
    }

    public MessagingClientBuilder withRequestTimeoutInMiliseconds(int miliseconds) {
        this.requestTimeoutMillis = miliseconds;
        return this;
    }

    public MessagingClientBuilder withMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
        return this;
    }

    public MessagingClientBuilder withMessageTracer(ClientMessageTracer messageTracer) {
        this.messageTracer = messageTracer;
        return this;
    }

    public MessagingClientBuilder withDeadLetterHandler(ClientDeadLetterHandler deadLetterHandler) {
        this.deadLetterHandler = deadLetterHandler;
        return this;
    }

    public MessagingClient build() {
        ClientTransport transport = new ClientTransport(addresses, messageTracer);
        MessageBodyWriter writer = new MessageBodyWriter(schema);
        RequestHandler requestHandler = new RequestHandler(transport, new MessageBodyParser(schema), writer, workerThreadCount,
                requestTimeoutMillis, maxRetryCount);
        // The order of precedence is the custom generator, then UUID tickets if requested, then
        // sequence tickets, which are also the default.
        TicketGenerator tickets = ticketGenerator != null ? ticketGenerator
                : uuidTickets ? new TicketGenerator.UUIDTicketGenerator() : new TicketGenerator.SequenceTicketGenerator();
        MessagingClient client = new MessagingClient(transport, tickets, requestHandler, writer);
        // Without a handler here, the client keeps whatever dead-letter handling it sets up
        // itself.
        if (deadLetterHandler != null) {
            client.setDeadLetterHandler(deadLetterHandler);
        }
        // start runs inside build, so callers receive a client that is already started.
        client.start();
        return client;
    }
}
