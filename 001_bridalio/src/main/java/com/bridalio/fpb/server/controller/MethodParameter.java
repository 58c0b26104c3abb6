package com.bridalio.fpb.server.controller;

public class MethodParameter {

    private final int ordinal; // position of parameter in method signature
    private final Class<?> type; // type of the parameter
    
    private final String fieldName; // name used for RPC method calls (fieldName matches message builder method, ie. setFieldName(), getFieldName())

    public MethodParameter(int ordinal, Class<?> type, String fieldName) {
        this.ordinal = ordinal;
        this.type = type;
        this.fieldName = fieldName;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public Class<?> getType() {
        return type;
    }

    public String getFieldName() {
        return fieldName;
    }
}
