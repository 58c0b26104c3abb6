/*
 * Serializes message bodies with Gson plus a factory that, for each class the schema can name,
 * writes the object as usual and then adds the type property holding that name, which
 * MessageBodyParser later uses to choose the class. Gson consults the factory for every type it
 * meets, so nested fields and list elements of named classes are tagged too.
 */
package com.bridalio.messaging.messagebody;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes message bodies as JSON; objects the schema names carry their name in the {@value MessageSchema#TYPE_PROPERTY}
 * property.
 */
public class MessageBodyWriter {
    private final Gson gson;

    public MessageBodyWriter(MessageSchema schema) {
        this.gson = new GsonBuilder().registerTypeAdapterFactory(new SchemaTypeAdapterFactory(schema)).create();
    }

    public String write(Object body) {
        return gson.toJson(body);
    }

    private static class SchemaTypeAdapterFactory implements TypeAdapterFactory {
        private final MessageSchema schema;

        SchemaTypeAdapterFactory(MessageSchema schema) {
            this.schema = schema;
        }

        @Override
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
            Class<?> rawType = type.getRawType();
            // Primitives and java.* types such as String, List or Map are never tagged; returning
            // null leaves them to Gson's own adapters.
            final String name = rawType.isPrimitive() || rawType.getName().startsWith("java.") ? null : schema.nameOf(rawType);
            if (name == null) {
                return null;
            }
            // The delegate is the adapter Gson would use without this factory, so the same type is
            // not routed back through this factory again.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    JsonElement tree = delegate.toJsonTree(value);
                    if (tree.isJsonObject()) {
                        tree.getAsJsonObject().addProperty(MessageSchema.TYPE_PROPERTY, name);
                    }
                    gson.getAdapter(JsonElement.class).write(out, tree);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    return delegate.read(in);
                }
            };
        }
    }
}
