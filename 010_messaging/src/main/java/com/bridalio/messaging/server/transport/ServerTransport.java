/*
 * Binds one ROUTER socket and reads it on a non-daemon thread, which keeps the JVM alive until
 * stop is called. Each received message loses its first frame, the routing identity, to a
 * ClientHandle used for replies; the remaining frames are decoded and passed to the listener on
 * that same thread. start must come before getEndpoint and stop. stop clears the running flag,
 * waits for the thread to end, then closes the context.
 */
package com.bridalio.messaging.server.transport;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZFrame;
import org.zeromq.ZMQ;
import org.zeromq.ZMsg;

/**
 * JeroMQ ROUTER bound to an address; inbound messages are handled one by one on the transport thread.
 */
public class ServerTransport {
    private static Logger logger = LoggerFactory.getLogger(ServerTransport.class);

    private final String address;
    private ZContext context;
    private Thread thread;
    private String endpoint;
    /**
     * Volatile so the transport thread sees the write made by stop without any locking.
     */
    private volatile boolean running;

    /**
     * @param address
     *     bind address, e.g. {@code tcp://*:5555}
     */
    public ServerTransport(String address) {
        this.address = address;
    }

    public interface Listener {
        void handleInboundMessage(List<String> frames, ClientHandle clientHandle);
    }

    public void start(final Listener listener) {
        context = new ZContext();
        final ZMQ.Socket router = context.createSocket(SocketType.ROUTER);
        router.setLinger(0);
        // The 100 ms receive timeout makes recvMsg return null regularly, so the loop rechecks
        // running, and stop returns within about that delay once the current message is handled.
        router.setReceiveTimeOut(100);
        router.bind(address);
        endpoint = router.getLastEndpoint();
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    ZMsg message = ZMsg.recvMsg(router);
                    if (message != null) {
                        receive(message, router, listener);
                    }
                }
            }
        }, "messaging-server-transport");
        thread.start();
    }

    /**
     * @return the address bound, with the port chosen for a {@code *} port
     */
    public String getEndpoint() {
        return endpoint;
    }

    public void stop() {
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        context.close();
    }

    private void receive(ZMsg message, ZMQ.Socket router, Listener listener) {
        ClientHandle clientHandle = new ClientHandle(router, message.pop().getData());
        List<String> frames = new ArrayList<String>(message.size());
        for (ZFrame frame : message) {
            frames.add(frame.getString(ZMQ.CHARSET));
        }
        try {
            listener.handleInboundMessage(frames, clientHandle);
        } catch (RuntimeException e) {
            logger.error("Inbound message {} failed", frames, e);
        }
    }
}
