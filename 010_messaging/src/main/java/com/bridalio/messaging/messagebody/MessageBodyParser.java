/*
 * Turns JSON message bodies into Java values and uses the schema to choose a class for any object
 * tagged with the type property. parse(body) walks the tree itself: arrays become lists, untagged
 * objects become ordered maps, tagged objects become instances of the schema's class read by Gson,
 * and other values become Gson's plain objects. parse(body, name, type) instead reads one
 * top-level property directly into the given type, without the schema walk.
 */
package com.bridalio.messaging.messagebody;

import com.bridalio.messaging.util.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses JSON message bodies; objects carrying a schema name become instances of their class.
 */
public class MessageBodyParser {
    private final MessageSchema schema;
    /**
     * Untyped numbers become Long when they are integral and Double otherwise, e.g. 3 gives 3L and
     * 2.5 gives 2.5, rather than always Double.
     */
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public MessageBodyParser(MessageSchema schema) {
        this.schema = schema;
    }

    /**
     * @return body as a map of named values
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> parse(String body) {
        // The body must be a JSON object without a type property; an array or a tagged object
        // fails the Map cast with ClassCastException.
        return (Map<String, Object>) toObject(JsonParser.parseString(body));
    }

    /**
     * @return the value named {@code name} in the body, as {@code type}
     */
    public <T> T parse(String body, String name, TypeToken<T> type) {
        // A property that is absent gives null.
        return gson.fromJson(JsonParser.parseString(body).getAsJsonObject().get(name), type.getType());
    }

    private Object toObject(JsonElement element) {
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<Object>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toObject(item));
            }
            return list;
        }
        if (element.isJsonObject()) {
            JsonElement name = element.getAsJsonObject().get(MessageSchema.TYPE_PROPERTY);
            if (name != null) {
                return gson.fromJson(element, schema.classFor(name.getAsString()));
            }
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toObject(entry.getValue()));
            }
            return map;
        }
        return gson.fromJson(element, Object.class);
    }
}
