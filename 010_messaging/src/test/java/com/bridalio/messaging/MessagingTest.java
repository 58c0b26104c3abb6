/*
 * Runs the messaging client and server end to end over local TCP. One server is shared by all
 * tests, with three handler addresses. Each test builds its own client and checks typed and
 * generic replies, ticket generation, ping, error reporting and cancellation after a timeout.
 * Server and client both use the class-simple-name schema over the same package, so objects sent
 * as parameters arrive as instances of the nested test classes.
 */
package com.bridalio.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridalio.messaging.client.MessagingClient;
import com.bridalio.messaging.client.MessagingClientBuilder;
import com.bridalio.messaging.client.RequestHelper;
import com.bridalio.messaging.client.TicketGenerator;
import com.bridalio.messaging.messagebody.MessageBodyParser;
import com.bridalio.messaging.messagebody.MessageBodyWriter;
import com.bridalio.messaging.messagebody.MessageSchema;
import com.bridalio.messaging.server.InboundMessage;
import com.bridalio.messaging.server.MessagingServer;
import com.bridalio.messaging.server.RequestHandler;
import com.bridalio.messaging.server.RequestHandlerServiceMethod;
import com.bridalio.messaging.server.ServiceMethodResolver;
import com.bridalio.messaging.util.TypeToken;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MessagingTest {
    /**
     * Server and client pass this same package to their class-simple-name schemas, so both resolve
     * the same names.
     */
    private static final String PACKAGE = "com.bridalio.messaging";
    /**
     * Started once before all tests and stopped once after them.
     */
    private static MessagingServer server;

    public static class Card {
        String number;

        Card(String number) {
            this.number = number;
        }
    }

    public static class Result {
        String name;
        /**
         * The test sends 987654321012345678, which is above 2^53 (about 9.0e15), so the equality
         * check also shows the id travels without rounding.
         */
        Long id;

        Result(String name, Long id) {
            this.name = name;
            this.id = id;
        }
    }

    @BeforeClass
    public static void startServer() {
        ServiceMethodResolver resolver = new ServiceMethodResolver();
        resolver.register("Auth.authenticate", new RequestHandlerServiceMethod() {
            @Override
            public Object invoke(InboundMessage message) {
                // This cast only succeeds if the server's parser turned the "command" parameter
                // into a Card instance.
                Card card = (Card) message.getBody().get("command");
                return new Result(card.number, (Long) message.getBody().get("id"));
            }
        });
        resolver.register("Users.list", new RequestHandlerServiceMethod() {
            @Override
            public Object invoke(InboundMessage message) {
                // Gives the client a list of objects, so it can check that a reply is decoded into
                // a generic List of Result.
                return Arrays.asList(new Result("a", 1L), new Result("b", 2L));
            }
        });
        resolver.register("Users.fail", new RequestHandlerServiceMethod() {
            @Override
            public Object invoke(InboundMessage message) {
                // Throws with no message; serverErrorsFailTheFuture expects
                // "IllegalArgumentException: null" in the client's error text.
                throw new IllegalArgumentException();
            }
        });
        MessageSchema schema = MessageSchema.classSimpleName(PACKAGE);
        // The port is a wildcard, so clients connect through server.getEndpoint() and never use
        // this string directly.
        server = new MessagingServer("tcp://127.0.0.1:*",
                new RequestHandler(resolver, new MessageBodyParser(schema), new MessageBodyWriter(schema)));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void repliesTypedObjectsAndGenericCollections() throws Exception {
        // Records each ticket the custom generator hands out, so the test can count the requests.
        final List<String> tickets = new ArrayList<String>();
        MessagingClient client = MessagingClientBuilder.newMessagingClient().connectTo(server.getEndpoint())
                .handleSchemaAsClassSimpleName(PACKAGE)
                .withTicketGenerator(new TicketGenerator() {
                    @Override
                    public String getNextTicket() {
                        // Names tickets by the current list size: the first call adds and returns
                        // "t0", the second "t1".
                        tickets.add("t" + tickets.size());
                        return tickets.get(tickets.size() - 1);
                    }
                }).withSequenceTickets().build();
        try {
            RequestHelper<Result> prepared = client.requestFor(Result.class, "Auth.authenticate");
            Result result = client.sendRequest(prepared.withParams("command", new Card("123"), "id", 987654321012345678L)).get();
            assertEquals("123", result.name);
            assertEquals(Long.valueOf(987654321012345678L), result.id);
            // withParams must leave the prepared helper's own parameters empty, so the helper can
            // be reused for another request.
            assertTrue(prepared.getParameters().isEmpty());

            // Result.class alone cannot carry the element type, so an anonymous TypeToken subclass
            // captures List<Result>.
            List<Result> results = client.sendRequest(client.requestFor(new TypeToken<List<Result>>() {
            }, "Users.list")).get();
            assertEquals("b", results.get(1).name);
            // This runs before the ping, so it only shows that the two requests used one ticket
            // each.
            assertEquals(Arrays.asList("t0", "t1"), tickets);
            assertTrue(client.sendPing());
        } finally {
            // Stops the client even when an assertion fails.
            client.stop();
        }
    }

    @Test
    public void serverErrorsFailTheFuture() throws Exception {
        MessagingClient client = MessagingClientBuilder.newMessagingClient().connectTo(server.getEndpoint()).build();
        try {
            // For an unknown address, the error text is expected to name that address.
            assertFailure(client, "Unknown.address", "Unknown.address");
            assertFailure(client, "Users.fail", "IllegalArgumentException: null");
        } finally {
            client.stop();
        }
    }

    @Test
    public void requestWithoutReplyIsCancelledAfterTimeout() throws Exception {
        // Binding to port 0 gets a free port, which is then closed. Nothing listens there, so no
        // reply can ever arrive.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        MessagingClient client = MessagingClientBuilder.newMessagingClient().connectTo("tcp://127.0.0.1:" + port)
                .withRequestTimeoutInMiliseconds(200).build();
        try {
            // With no server, the ping gets no answer within 200 ms and returns false.
            assertFalse(client.sendPing(200, TimeUnit.MILLISECONDS));
            // Once the 200 ms request timeout passes, the future is cancelled and get() throws
            // CancellationException. That exception, not MessagingException, is what this test
            // expects.
            client.sendRequest(client.requestFor(String.class, "Users.list")).get();
            fail("cancellation expected");
        } catch (CancellationException expected) {
            // no reply within the timeout
        } finally {
            client.stop();
        }
    }

    /**
     * Expects get() itself to throw MessagingException, not an ExecutionException wrapping it. The
     * fail() call inside the try throws AssertionError, which the catch does not take.
     */
    private void assertFailure(MessagingClient client, String address, String error) throws Exception {
        try {
            client.sendRequest(client.requestFor(String.class, address)).get();
            fail("MessagingException expected");
        } catch (MessagingException e) {
            // Passes the actual message as the assertion text, so a mismatch shows what the client
            // really received.
            assertTrue(e.getMessage(), e.getMessage().contains(error));
        }
    }
}
