/*
 * Connects one DEALER socket to every configured server address and uses it only on a dedicated
 * daemon thread. Callers on any thread pass outbound frames to sendMessage, which writes them into
 * a bound inproc PAIR pipe. The transport thread polls the pipe's connected peer and the DEALER,
 * forwards pipe messages to the DEALER and hands each inbound message to the listener. The call
 * order is setInboundMessageListener, startTransport, any number of sendMessage calls, then
 * stopTransport.
 */
package com.bridalio.messaging.client.transport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZFrame;
import org.zeromq.ZMQ;
import org.zeromq.ZMsg;

/**
 * JeroMQ DEALER connected to the server addresses. The socket lives on the transport thread; messages from other
 * threads reach it through an inproc pipe.
 */
public class ClientTransport {
    private static Logger logger = LoggerFactory.getLogger(ClientTransport.class);
    /**
     * Gives each transport its own inproc pipe name within the JVM, e.g. messaging-client-1, then
     * messaging-client-2.
     */
    private static final AtomicInteger pipes = new AtomicInteger();

    private final String[] addresses;
    private final ClientMessageTracer messageTracer;
    private InboundMessageListener inboundMessageListener;
    private ZContext context;
    private ZMQ.Socket pipe;
    private Thread thread;

    public ClientTransport(String[] addresses, ClientMessageTracer messageTracer) {
        this.addresses = addresses;
        this.messageTracer = messageTracer;
    }

    public void setInboundMessageListener(InboundMessageListener inboundMessageListener) {
        this.inboundMessageListener = inboundMessageListener;
    }

    public void startTransport() {
        context = new ZContext();
        String pipeAddress = "inproc://messaging-client-" + pipes.incrementAndGet();
        pipe = context.createSocket(SocketType.PAIR);
        pipe.bind(pipeAddress);
        final ZMQ.Socket outbound = context.createSocket(SocketType.PAIR);
        outbound.connect(pipeAddress);
        final ZMQ.Socket dealer = context.createSocket(SocketType.DEALER);
        // Linger 0 drops unsent messages when the context closes, so closing does not wait on
        // servers that cannot be reached.
        dealer.setLinger(0);
        for (String address : addresses) {
            dealer.connect(address);
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                transport(dealer, outbound);
            }
        }, "messaging-client-transport");
        thread.setDaemon(true);
        thread.start();
    }

    public void sendMessage(String... frames) {
        if (messageTracer != null) {
            messageTracer.traceOutboundMessage(Arrays.asList(frames));
        }
        ZMsg message = new ZMsg();
        for (String frame : frames) {
            message.add(frame);
        }
        // Every caller thread shares the pipe socket, and ZeroMQ sockets are not thread-safe, so
        // sends and the stop frame are serialized on this object.
        synchronized (this) {
            message.send(pipe);
        }
    }

    public void stopTransport() {
        // a single empty frame stops the transport thread
        synchronized (this) {
            pipe.send(new byte[0]);
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        context.close();
    }

    private void transport(ZMQ.Socket dealer, ZMQ.Socket outbound) {
        ZMQ.Poller poller = context.createPoller(2);
        poller.register(dealer, ZMQ.Poller.POLLIN);
        poller.register(outbound, ZMQ.Poller.POLLIN);
        // Blocks until either socket is readable; a negative result ends the loop, which otherwise
        // runs until the stop frame arrives.
        while (poller.poll(-1) >= 0) {
            if (poller.pollin(0)) {
                receive(ZMsg.recvMsg(dealer));
            }
            if (poller.pollin(1)) {
                ZMsg message = ZMsg.recvMsg(outbound);
                // A message of exactly one empty frame is the stop signal from stopTransport, so
                // messages passed to sendMessage must not have that shape.
                if (message.size() == 1 && message.getFirst().size() == 0) {
                    break;
                }
                message.send(dealer);
            }
        }
        poller.close();
    }

    private void receive(ZMsg message) {
        List<String> frames = new ArrayList<String>(message.size());
        for (ZFrame frame : message) {
            frames.add(frame.getString(ZMQ.CHARSET));
        }
        if (messageTracer != null) {
            messageTracer.traceInboundMessage(frames);
        }
        try {
            // Listener failures are logged and swallowed so that one bad message does not end the
            // transport thread; with no listener set, every inbound message fails this way.
            inboundMessageListener.handleInboundMessage(frames);
        } catch (RuntimeException e) {
            logger.error("Inbound message {} failed", frames, e);
        }
    }

    @Override
    public String toString() {
        return "ClientTransport" + Arrays.toString(addresses);
    }
}
