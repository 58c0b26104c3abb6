package com.bridalio.messaging.server.transport;

import org.zeromq.ZMQ;
import org.zeromq.ZMsg;

/**
 * The client an inbound message came from; answers go back through the server's ROUTER socket, on the transport
 * thread.
 */
public class ClientHandle {
    private final ZMQ.Socket socket;
    private final byte[] identity;

    ClientHandle(ZMQ.Socket socket, byte[] identity) {
        this.socket = socket;
        this.identity = identity;
    }

    public void sendMessage(String... frames) {
        ZMsg message = new ZMsg();
        message.add(identity);
        for (String frame : frames) {
            message.add(frame);
        }
        message.send(socket);
    }
}
