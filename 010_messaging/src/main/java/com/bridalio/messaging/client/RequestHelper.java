/*
 * Describes a request as an address, a reply type token, a parameter map and a notice handler, all
 * fixed at construction. Each withParam or withParams call copies the current parameters into a
 * fresh LinkedHashMap, adds its pairs, wraps the copy as unmodifiable and returns a new helper, so
 * a shared helper never changes.
 */
package com.bridalio.messaging.client;

import com.bridalio.messaging.util.TypeToken;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A prepared request: address, expected reply type and parameters. Prepared helpers are shared, so the
 * {@code with...} methods return a new copy.
 */
public class RequestHelper<T> {
    private final String address;
    private final TypeToken<T> expectedType;
    private final Map<String, Object> parameters;
    private final NoticeHandler<String> noticeHandler;

    public RequestHelper(String address, TypeToken<T> expectedType) {
        this(address, expectedType, Collections.unmodifiableMap(new LinkedHashMap<String, Object>()), null);
    }

    private RequestHelper(String address, TypeToken<T> expectedType, Map<String, Object> parameters, NoticeHandler<String> noticeHandler) {
        this.address = address;
        this.expectedType = expectedType;
        this.parameters = parameters;
        this.noticeHandler = noticeHandler;
    }

    public RequestHelper<T> withParam(String name, Object value) {
        return withParams(name, value);
    }

    /**
     * @param namesAndValues
     *     parameter name followed by its value, repeated
     */
    public RequestHelper<T> withParams(Object... namesAndValues) {
        // The copy keeps insertion order; a name already present keeps its place but takes the new
        // value, e.g. {a=1} followed by withParams("a", 2, "b", 3) gives {a=2, b=3}.
        Map<String, Object> copy = new LinkedHashMap<String, Object>(parameters);
        // Arguments are read two at a time: an odd count throws ArrayIndexOutOfBoundsException,
        // and a name that is not a String throws ClassCastException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            copy.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return new RequestHelper<T>(address, expectedType, Collections.unmodifiableMap(copy), noticeHandler);
    }

    public String getAddress() {
        return address;
    }

    public TypeToken<T> getExpectedType() {
        return expectedType;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public NoticeHandler<String> getNoticeHandler() {
        return noticeHandler;
    }
}
