/*
 * Backs commons-configuration with one SQL table of name and value rows, queried through
 * JdbcTemplate. Lookups use count or select queries, updates overwrite the value column, and
 * adding keys is refused.
 */
package com.bridalio.appinfrastructure.business.configuration;

import java.util.Iterator;

import org.apache.commons.configuration.AbstractConfiguration;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * This class provides access to configuration table in the database - all properties in this configuration has to exist
 * in advance, so one can only replace them.
 */
@Component
class DatabaseConfiguration extends AbstractConfiguration {

    private final JdbcTemplate jdbcTemplate;
    /**
     * Substituted verbatim for $tableName in every query by replaceTable; setTableName changes it
     * for later queries.
     */
    private String tableName = "CONFIGURATION";

    @Autowired
    DatabaseConfiguration(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
        // Makes the typed getters of AbstractConfiguration throw NoSuchElementException for a
        // missing key instead of returning null.
        setThrowExceptionOnMissing(true);
    }

    @Override public boolean isEmpty() {
        return jdbcTemplate.queryForObject(replaceTable("select count(*) from $tableName"), Long.class) == 0L;
    }

    @Override public boolean containsKey(String key) {
        // True only when exactly one row has this name.
        return jdbcTemplate.queryForObject(replaceTable("select count(*) from $tableName where name = ?"), Long.class, key) == 1L;
    }

    @Override public Object getProperty(String key) {
        return jdbcTemplate.queryForObject(replaceTable("select value from $tableName where name = ?"), Object.class, key);
    }

    @Override public Iterator<String> getKeys() {
        return jdbcTemplate.queryForList(replaceTable("select name from $tableName"), String.class).iterator();
    }

    @Override public void setProperty(String key, Object value) {
        // The value is stored as its String.valueOf text; an absent name updates no rows and
        // raises nothing.
        jdbcTemplate.update(replaceTable("update $tableName set value = ? where name = ?"), String.valueOf(value), key);
    }

    @Override
    protected void addPropertyDirect(String key, Object value) {
        throw new UnsupportedOperationException("Adding properties to configuration is not allowed. " +
                "All properties must exist and they can be only replaced");
    }

    /**
     * Returns the value as is, so placeholder syntax in stored values is never expanded.
     */
    @Override protected Object interpolate(Object value) {
        return value;
    }

    private String replaceTable(String query) {
        return query.replace("$tableName", tableName);
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
