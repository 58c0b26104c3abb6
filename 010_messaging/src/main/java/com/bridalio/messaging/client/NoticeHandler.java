package com.bridalio.messaging.client;

/**
 * Receives the notices a server sends while it works on a request.
 */
public interface NoticeHandler<T> {

    void handleNotice(T notice);
}
