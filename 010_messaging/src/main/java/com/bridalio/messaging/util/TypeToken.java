package com.bridalio.messaging.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Expected type of a reply. Generic types are captured by an anonymous subclass: {@code new TypeToken<List<X>>() {}}.
 */
public class TypeToken<T> {
    private final Type type;

    protected TypeToken() {
        this.type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    private TypeToken(Type type) {
        this.type = type;
    }

    public static <T> TypeToken<T> of(Class<T> type) {
        return new TypeToken<T>(type);
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return type.getTypeName();
    }
}
