/*
 * Keeps one service method per address in a concurrent map, so registration and lookup may run on
 * different threads; registering an address again replaces its method, and an unknown address
 * gives null.
 */
package com.bridalio.messaging.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service methods registered per address.
 */
public class ServiceMethodResolver {
    private final Map<String, RequestHandlerServiceMethod> serviceMethods = new ConcurrentHashMap<String, RequestHandlerServiceMethod>();

    public void register(String address, RequestHandlerServiceMethod serviceMethod) {
        serviceMethods.put(address, serviceMethod);
    }

    public RequestHandlerServiceMethod resolveRequestHandler(String address) {
        return serviceMethods.get(address);
    }
}
