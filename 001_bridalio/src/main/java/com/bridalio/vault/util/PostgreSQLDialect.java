package com.bridalio.vault.util;

import java.sql.Types;

import org.hibernate.dialect.PostgreSQL82Dialect;

/**
 * PostgreSQL with string columns of unlimited length (e-mail bodies, templates, descriptions).
 */
public class PostgreSQLDialect extends PostgreSQL82Dialect {

    public PostgreSQLDialect() {
        registerColumnType(Types.VARCHAR, "varchar");
    }
}
