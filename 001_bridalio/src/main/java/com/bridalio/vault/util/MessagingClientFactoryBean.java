/*
 * Builds and configures a `MessagingClient` as a Spring factory bean. Setters called by the
 * container store optional settings. `createInstance` passes the server addresses and every
 * non-null or defaulted setting to a single `MessagingClientBuilder`, then builds the client.
 * Unset optional values are simply not passed, so the builder's own defaults apply. The schema and
 * ticket enums each pick one builder call through a switch. `destroyInstance` stops the client
 * when the factory releases it.
 */
package com.bridalio.vault.util;

import com.bridalio.messaging.client.ClientDeadLetterHandler;
import com.bridalio.messaging.client.MessagingClient;
import com.bridalio.messaging.client.MessagingClientBuilder;
import com.bridalio.messaging.client.TicketGenerator;
import com.bridalio.messaging.client.transport.ClientMessageTracer;

import java.util.Collections;
import java.util.Map;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.AbstractFactoryBean;

public class MessagingClientFactoryBean extends AbstractFactoryBean<MessagingClient> {

    /**
     * Created once in the constructor, so every `createInstance` call configures and builds from
     * this same builder object.
     */
    private final MessagingClientBuilder builder;
    private String[] addresses;
    private Integer workerThreadCount;
    private Map<String, Class> schemaMap;
    private TicketGenerator ticketGenerator;
    private Integer seconds;
    private Integer miliseconds;
    private Integer maxRetryCount;
    private ClientMessageTracer clientMessageTracer;
    private ClientDeadLetterHandler deadLetterHandler;
    private TicketType ticketType;
    private SchemaType schemaType;
    private String packageName;

    public MessagingClientFactoryBean() {
        this.builder = MessagingClientBuilder.newMessagingClient();
        // Empty map default, so MAP schema mode passes an empty map when `setSchemaMap` is never
        // called.
        this.schemaMap = Collections.emptyMap();
        this.ticketType = TicketType.SEQUENCE;
        this.schemaType = SchemaType.MAP;
        // Used only in CLASS_SIMPLE_NAME mode, passed to `handleSchemaAsClassSimpleName`.
        this.packageName = "";
    }

    @Override
    public Class<?> getObjectType() {
        return MessagingClient.class;
    }

    @Override
    protected MessagingClient createInstance() throws Exception {
        // Addresses are passed as-is; `@Required` on the setter makes Spring reject a definition
        // that omits them.
        builder.connectTo(addresses);
        if (this.workerThreadCount != null) {
            builder.withWorkerThreadCount(this.workerThreadCount);
        }
        // Exactly one schema strategy is sent to the builder. For example, `schemaType`
        // CLASS_SIMPLE_NAME with package "x" calls only `handleSchemaAsClassSimpleName("x")`, and
        // `schemaMap` is then ignored.
        switch (schemaType) {
            case CLASS_NAME:
                builder.handleSchemaAsClassName();
                break;
            case CLASS_SIMPLE_NAME:
                builder.handleSchemaAsClassSimpleName(packageName);
                break;
            case MAP:
                builder.withSchemaMap(schemaMap);
                break;
            default:
                break;
        }
        if (ticketGenerator != null) {
            builder.withTicketGenerator(ticketGenerator);
        }
        // Seconds and milliseconds timeouts are independent; if both are set, both builder calls
        // run, seconds first.
        if (seconds != null) {
            builder.withRequestTimeout(seconds);
        }
        if (miliseconds != null) {
            builder.withRequestTimeoutInMiliseconds(miliseconds);
        }
        if (maxRetryCount != null) {
            builder.withMaxRetryCount(maxRetryCount);
        }
        if (clientMessageTracer != null) {
            builder.withMessageTracer(clientMessageTracer);
        }
        if (deadLetterHandler != null) {
            builder.withDeadLetterHandler(deadLetterHandler);
        }
        // Runs after any custom `ticketGenerator` was passed. Because `ticketType` defaults to
        // SEQUENCE, a ticket-type call is always made unless the type is set to null, which throws
        // here.
        switch (ticketType) {
            case SEQUENCE:
                builder.withSequenceTickets();
                break;
            case UUID:
                builder.withUUIDTickets();
                break;
            default:
                break;
        }
        return builder.build();
    }

    @Override
    protected void destroyInstance(MessagingClient instance) throws Exception {
        // Called by `AbstractFactoryBean` when the bean factory disposes a singleton instance.
        instance.stop();
    }

    @Required
    public void setServerAddresses(String[] addresses) {
        this.addresses = addresses;
    }

    public void setWorkerThreadCount(Integer workerThreadCount) {
        this.workerThreadCount = workerThreadCount;
    }

    public void setSchemaMap(Map<String, Class> schemaMap) {
        this.schemaMap = schemaMap;
    }

    public void setTicketGenerator(TicketGenerator ticketGenerator) {
        this.ticketGenerator = ticketGenerator;
    }

    /**
     * @param seconds default is defined in builder
     */
    public void setRequestTimeout(Integer seconds) {
        // Null leaves the timeout unset, so the builder's default is used.
        this.seconds = seconds;
    }

    public void setRequestTimeoutMilis(Integer miliseconds) {
        this.miliseconds = miliseconds;
    }

    public void setMaxRetryCount(Integer maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public void setClientMessageTracer(ClientMessageTracer clientMessageTracer) {
        this.clientMessageTracer = clientMessageTracer;
    }

    public void setClientDeadLetterHandler(ClientDeadLetterHandler deadLetterHandler) {
        this.deadLetterHandler = deadLetterHandler;
    }

    /**
     * Default type is SEQUENCE
     *
     * @param ticketType
     */
    public void setTicketType(TicketType ticketType) {
        // Must not be null: the switch in `createInstance` dereferences it.
        this.ticketType = ticketType;
    }

    /**
     * Default is MAP
     *
     * @param schemaType
     */
    public void setSchemaType(SchemaType schemaType) {
        // Must not be null: the switch in `createInstance` dereferences it.
        this.schemaType = schemaType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public enum TicketType {
        UUID,
        SEQUENCE
    }

    public enum SchemaType {
        CLASS_NAME,
        CLASS_SIMPLE_NAME,
        MAP
    }

}
