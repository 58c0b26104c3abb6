/*
 * Checks ConfigurationServiceImpl over DatabaseConfiguration against a live PostgreSQL table:
 * typed reads of six property types, single and batch updates, a missing key, an unparsable stored
 * value, and that a batch containing one badly typed value stores nothing. Each test starts from
 * six known rows named test.* and deletes them afterwards.
 */
package com.bridalio.appinfrastructure.business.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Runs against the CONFIGURATION table of the PostgreSQL database bridalio on localhost, on rows of its own.
 */
public class ConfigurationServiceImplTest {

    /**
     * Keys match the rows inserted in setUp; each factory fixes the Java type the stored text is
     * converted to.
     */
    private static final ConfigurationProperty<String> NAME = ConfigurationProperty.stringProperty("test.name");
    private static final ConfigurationProperty<Boolean> ENABLED = ConfigurationProperty.booleanProperty("test.enabled");
    private static final ConfigurationProperty<Integer> COUNT = ConfigurationProperty.integerProperty("test.count");
    private static final ConfigurationProperty<Long> SIZE = ConfigurationProperty.longProperty("test.size");
    private static final ConfigurationProperty<BigDecimal> VAT = ConfigurationProperty.bigDecimalProperty("test.vat");
    private static final ConfigurationProperty<TimeUnit> UNIT = ConfigurationProperty.enumProperty("test.unit", TimeUnit.class);

    private JdbcTemplate jdbcTemplate;
    private ConfigurationService service;

    @Before
    public void setUp() {
        jdbcTemplate = new JdbcTemplate(
                new DriverManagerDataSource("jdbc:postgresql://localhost:5432/bridalio", "bridalio", "bridalio"));
        // Created if absent so the test also runs on an empty database.
        jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS CONFIGURATION (NAME VARCHAR(255) PRIMARY KEY, VALUE VARCHAR(4000))");
        // Clears test rows left by an aborted earlier run; otherwise the inserts would fail on the
        // primary key.
        tearDown();
        // 10000000000 is beyond the int range, so only a long property can read it; "21.50" keeps
        // scale 2, and BigDecimal.equals compares scale, so 21.5 would not match.
        String[][] rows = {{"test.name", "Bridal"}, {"test.enabled", "true"}, {"test.count", "42"},
                {"test.size", "10000000000"}, {"test.vat", "21.50"}, {"test.unit", "DAYS"}};
        for (String[] row : rows) {
            // The cast passes the row as the varargs array of two parameters, not as one argument.
            jdbcTemplate.update("INSERT INTO CONFIGURATION (NAME, VALUE) VALUES (?, ?)", (Object[]) row);
        }
        service = new ConfigurationServiceImpl(new DatabaseConfiguration(jdbcTemplate));
    }

    @After
    public void tearDown() {
        jdbcTemplate.update("DELETE FROM CONFIGURATION WHERE NAME LIKE 'test.%'");
    }

    @Test
    public void readsTypedValuesAndUpdatesThem() {
        assertEquals("Bridal", service.getProperty(NAME));
        assertEquals(Boolean.TRUE, service.getProperty(ENABLED));
        assertEquals(Integer.valueOf(42), service.getProperty(COUNT));
        assertEquals(Long.valueOf(10000000000L), service.getProperty(SIZE));
        assertEquals(new BigDecimal("21.50"), service.getProperty(VAT));
        assertEquals(TimeUnit.DAYS, service.getProperty(UNIT));

        service.updateProperty(COUNT, 7);
        // The raw key type lets properties of different value types share one map; LinkedHashMap
        // keeps insertion order.
        Map<ConfigurationProperty, Object> values = new LinkedHashMap<>();
        values.put(UNIT, TimeUnit.HOURS);
        values.put(ENABLED, false);
        service.updateProperties(values);

        assertEquals(Integer.valueOf(7), service.getProperty(COUNT));
        assertEquals(Boolean.FALSE, service.getProperty(ENABLED));
        // Reads the table directly to check the enum is persisted by its name.
        assertEquals("HOURS", jdbcTemplate.queryForObject("SELECT VALUE FROM CONFIGURATION WHERE NAME = 'test.unit'", String.class));
    }

    @Test(expected = NoSuchPropertyException.class)
    public void refusesMissingKey() {
        service.getProperty(ConfigurationProperty.stringProperty("test.missing"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesStoredValueOfOtherType() {
        // "many" cannot be parsed as an integer.
        jdbcTemplate.update("UPDATE CONFIGURATION SET VALUE = 'many' WHERE NAME = 'test.count'");
        service.getProperty(COUNT);
    }

    @Test
    public void writesNothingWhenOneValueHasWrongType() {
        Map<ConfigurationProperty, Object> values = new LinkedHashMap<>();
        // NAME comes first, so if values were written one by one before the bad one was checked,
        // "Changed" would already be stored and the assertion below would fail.
        values.put(NAME, "Changed");
        values.put(COUNT, "not a number");
        try {
            service.updateProperties(values);
            fail("value of wrong type accepted");
        } catch (IllegalArgumentException expected) {
            assertEquals("Bridal", service.getProperty(NAME));
        }
    }
}
