/*
 * Maps classes to the names written in the type property, and names back to classes, in one of
 * three modes: an explicit name-to-class map, the full class name, or the name relative to one
 * package. A null from nameOf means the class is written without a tag; a MessagingException from
 * classFor means a received name cannot be mapped.
 */
package com.bridalio.messaging.messagebody;

import com.bridalio.messaging.MessagingException;

import java.util.Map;

/**
 * Names under which typed objects travel in message bodies: a schema map, the class name, or the class name
 * relative to a package.
 */
public class MessageSchema {
    static final String TYPE_PROPERTY = "@type";

    private final Map<String, Class> schemaMap;
    private final String packageName;

    private MessageSchema(Map<String, Class> schemaMap, String packageName) {
        this.schemaMap = schemaMap;
        this.packageName = packageName;
    }

    public static MessageSchema map(Map<String, Class> schemaMap) {
        return new MessageSchema(schemaMap, null);
    }

    public static MessageSchema className() {
        return new MessageSchema(null, null);
    }

    public static MessageSchema classSimpleName(String packageName) {
        return new MessageSchema(null, packageName);
    }

    String nameOf(Class<?> type) {
        if (schemaMap != null) {
            // Entries are matched by class identity, so if two names map to the same class, the
            // map's iteration order decides which name is used.
            for (Map.Entry<String, Class> entry : schemaMap.entrySet()) {
                if (entry.getValue() == type) {
                    return entry.getKey();
                }
            }
            return null;
        }
        String prefix = packageName == null || packageName.isEmpty() ? "" : packageName + ".";
        String name = type.getName();
        // Only classes directly in the package qualify: with package com.acme, com.acme.Order
        // gives Order, while com.acme.sub.Item gives null; an empty package admits only classes
        // whose names contain no dot.
        if (packageName != null && (!name.startsWith(prefix) || name.indexOf('.', prefix.length()) >= 0)) {
            return null;
        }
        return name.substring(prefix.length());
    }

    Class<?> classFor(String name) {
        if (schemaMap != null) {
            Class type = schemaMap.get(name);
            if (type == null) {
                throw new MessagingException("Unknown schema name [" + name + "]");
            }
            return type;
        }
        String className = packageName == null || packageName.isEmpty() ? name : packageName + "." + name;
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new MessagingException("Unknown schema class [" + className + "]", e);
        }
    }
}
