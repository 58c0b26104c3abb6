/*
 * Client side of a request/reply exchange over string frames. sendRequest builds a four-frame
 * request, stores a PendingRequest under its ticket and sends it. Inbound three-frame messages,
 * classified by isReply, isError or isNotice, are matched by ticket in pendingRequests; caller
 * threads, the worker pool and the single timer thread all share that map. A reply or an error
 * removes the entry, while a notice leaves it. Parsing and handlers run on workers, and the timer
 * resends on each timeout until the retries are used up, then cancels.
 */
package com.bridalio.messaging.client;

import com.bridalio.messaging.MessagingException;
import com.bridalio.messaging.client.transport.ClientTransport;
import com.bridalio.messaging.messagebody.MessageBodyParser;
import com.bridalio.messaging.messagebody.MessageBodyWriter;
import com.bridalio.messaging.util.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends requests and pairs the replies, errors and notices with them by ticket. A request without reply is resent
 * up to the max retry count, then its future is cancelled.
 */
public class RequestHandler {
    private static Logger logger = LoggerFactory.getLogger(RequestHandler.class);

    private final ClientTransport clientTransport;
    private final MessageBodyParser messageBodyParser;
    private final MessageBodyWriter messageBodyWriter;
    /**
     * Size of the pool that parses replies and errors and runs notice handlers.
     */
    private final int workerThreadCount;
    /**
     * Wait per attempt, not in total. With 2000 ms and maxRetryCount 2, a request is sent up to
     * three times and is cancelled after about 6000 ms.
     */
    private final long requestTimeoutMillis;
    private final int maxRetryCount;
    /**
     * Keyed by ticket. An entry lives from send until a reply, an error, cancellation by timeout,
     * or stop.
     */
    private final ConcurrentMap<String, PendingRequest<?>> pendingRequests = new ConcurrentHashMap<String, PendingRequest<?>>();
    private ExecutorService workers;
    private ScheduledThreadPoolExecutor timer;

    public RequestHandler(ClientTransport clientTransport, MessageBodyParser messageBodyParser, MessageBodyWriter messageBodyWriter,
            int workerThreadCount, long requestTimeoutMillis, int maxRetryCount) {
        this.clientTransport = clientTransport;
        this.messageBodyParser = messageBodyParser;
        this.messageBodyWriter = messageBodyWriter;
        this.workerThreadCount = workerThreadCount;
        this.requestTimeoutMillis = requestTimeoutMillis;
        this.maxRetryCount = maxRetryCount;
    }

    /**
     * Creates both executors; sendRequest and the process methods use them, so start must be
     * called first.
     */
    public void start() {
        workers = Executors.newFixedThreadPool(workerThreadCount);
        timer = new ScheduledThreadPoolExecutor(1);
        // Removes a cancelled timeout from the timer queue at once, so requests answered quickly
        // do not leave tasks queued until their delay ends.
        timer.setRemoveOnCancelPolicy(true);
    }

    /**
     * Shutting the executors down first stops further resends. Cancelling every pending future
     * afterwards wakes any thread blocked in get with a CancellationException.
     */
    public void stop() {
        timer.shutdownNow();
        workers.shutdownNow();
        for (PendingRequest<?> request : pendingRequests.values()) {
            request.cancel(false);
        }
        pendingRequests.clear();
    }

    /**
     * An inbound message is exactly three frames: its kind, the ticket and the body.
     */
    public boolean isReply(List<String> frames) {
        return frames.size() == 3 && "REPLY.v1".equals(frames.get(0));
    }

    public boolean isNotice(List<String> frames) {
        return frames.size() == 3 && "NOTICE.v1".equals(frames.get(0));
    }

    public boolean isError(List<String> frames) {
        return frames.size() == 3 && "ERROR.v1".equals(frames.get(0));
    }

    public <T> RequestHelper<T> requestFor(TypeToken<T> expectedType) {
        return new RequestHelper<T>(null, expectedType);
    }

    public <T> RequestHelper<T> requestFor(TypeToken<T> expectedType, String address) {
        return new RequestHelper<T>(address, expectedType);
    }

    public <T> Future<T> sendRequest(String ticket, String address, TypeToken<T> returnType, Map<String, Object> parameters,
            NoticeHandler<String> noticeHandler) {
        // Request frames are the kind, the ticket, the address (null when built through requestFor
        // without an address) and the parameters serialized by the writer.
        PendingRequest<T> request = new PendingRequest<T>(ticket, returnType, noticeHandler,
                new String[] {"REQUEST.v1", ticket, address, messageBodyWriter.write(parameters)});
        // The request is stored before it is sent, so a reply that arrives at once on another
        // thread still finds its ticket.
        pendingRequests.put(ticket, request);
        logger.debug("[{}]: Sending request to [{}]", ticket, address);
        send(request);
        return request;
    }

    public void processReply(final List<String> frames) {
        // remove claims the request atomically, so a duplicate reply, or a reply after an error,
        // finds nothing and is only logged.
        final PendingRequest<?> request = pendingRequests.remove(frames.get(1));
        if (request == null) {
            logger.debug("[{}]: Reply to no pending request", frames.get(1));
            return;
        }
        workers.execute(new Runnable() {
            @Override
            public void run() {
                request.complete(frames.get(2));
            }
        });
    }

    public void processError(final List<String> frames) {
        final PendingRequest<?> request = pendingRequests.remove(frames.get(1));
        if (request == null) {
            logger.debug("[{}]: Error for no pending request", frames.get(1));
            return;
        }
        workers.execute(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    // The error body is read as a String under the name "error". If that read
                    // fails, the future fails with the parse exception as its cause.
                    message = messageBodyParser.parse(frames.get(2), "error", TypeToken.of(String.class));
                } catch (RuntimeException e) {
                    request.fail(new MessagingException("Cannot read error for [" + frames.get(1) + "]", e));
                    return;
                }
                request.fail(new MessagingException(message));
            }
        });
    }

    public void processNotice(final List<String> frames) {
        // get rather than remove, because a request may receive many notices before its reply.
        // With more than one worker, two notices for one request can run at the same time or out
        // of order.
        final PendingRequest<?> request = pendingRequests.get(frames.get(1));
        if (request == null || request.noticeHandler == null) {
            logger.debug("[{}]: Notice not handled", frames.get(1));
            return;
        }
        workers.execute(new Runnable() {
            @Override
            public void run() {
                request.noticeHandler.handleNotice(messageBodyParser.parse(frames.get(2), "notice", TypeToken.of(String.class)));
            }
        });
    }

    private void send(final PendingRequest<?> request) {
        // The timeout is scheduled before the message goes out, so finish, which cancels the
        // timeout, always finds it set even when the reply comes back immediately.
        request.timeout = timer.schedule(new Runnable() {
            @Override
            public void run() {
                timeout(request);
            }
        }, requestTimeoutMillis, TimeUnit.MILLISECONDS);
        clientTransport.sendMessage(request.frames);
    }

    private void timeout(PendingRequest<?> request) {
        // Ignores a timeout for a request that is no longer the one mapped to its ticket.
        if (pendingRequests.get(request.ticket) != request) {
            return;
        }
        // retries is only changed on the single timer thread. With maxRetryCount 2, the first
        // timeout resends with retries at 1, the second resends with retries at 2, and the third
        // cancels.
        if (!request.isDone() && request.retries < maxRetryCount) {
            request.retries++;
            logger.debug("[{}]: No reply within [{}] ms, retry [{}]", request.ticket, requestTimeoutMillis, request.retries);
            send(request);
        } else {
            // The two-argument remove only takes out the entry while the ticket still maps to this
            // request.
            pendingRequests.remove(request.ticket, request);
            logger.debug("[{}]: No reply within [{}] ms, cancelling", request.ticket, requestTimeoutMillis);
            request.cancel(false);
        }
    }

    /**
     * Future of a reply; {@link #get()} throws the server's error as {@link MessagingException}.
     */
    private class PendingRequest<T> implements Future<T> {
        private final String ticket;
        private final TypeToken<T> returnType;
        private final NoticeHandler<String> noticeHandler;
        private final String[] frames;
        private final CountDownLatch done = new CountDownLatch(1);
        private int retries;
        private volatile ScheduledFuture<?> timeout;
        private volatile T reply;
        private volatile RuntimeException failure;
        private volatile boolean cancelled;

        PendingRequest(String ticket, TypeToken<T> returnType, NoticeHandler<String> noticeHandler, String[] frames) {
            this.ticket = ticket;
            this.returnType = returnType;
            this.noticeHandler = noticeHandler;
            this.frames = frames;
        }

        void complete(String body) {
            T value;
            try {
                // Parsing happens on a worker thread. A body that cannot be read as returnType
                // fails the future instead of completing it.
                value = messageBodyParser.parse(body, "reply", returnType);
            } catch (RuntimeException e) {
                fail(new MessagingException("Cannot read reply as [" + returnType + "]", e));
                return;
            }
            finish(value, null, false);
        }

        void fail(RuntimeException failure) {
            finish(null, failure, false);
        }

        /**
         * Being synchronized, together with the isDone check, makes the first of reply, failure or
         * cancel win; later calls return false. The fields are written before countDown, so get
         * sees them once await returns.
         */
        private synchronized boolean finish(T reply, RuntimeException failure, boolean cancelled) {
            if (isDone()) {
                return false;
            }
            this.reply = reply;
            this.failure = failure;
            this.cancelled = cancelled;
            // Stops the pending timeout, so a request that has finished is never resent.
            timeout.cancel(false);
            done.countDown();
            return true;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // mayInterruptIfRunning is ignored, because cancelling only marks the future as done
            // and cancelled.
            return finish(null, null, true);
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isDone() {
            return done.getCount() == 0;
        }

        @Override
        public T get() throws InterruptedException {
            done.await();
            return result();
        }

        @Override
        public T get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
            if (!done.await(timeout, unit)) {
                throw new TimeoutException("No reply for [" + ticket + "] within " + timeout + " " + unit);
            }
            return result();
        }

        private T result() {
            // Checks cancellation first, then the failure, then the reply. The MessagingException
            // is unchecked and is thrown as it is rather than wrapped in an ExecutionException.
            if (cancelled) {
                throw new CancellationException("No reply for [" + ticket + "] within " + requestTimeoutMillis + " ms");
            }
            if (failure != null) {
                throw failure;
            }
            return reply;
        }
    }
}
