/*
 * Checks how the persistence context starts against a database that the test first wipes. The
 * first start must create the schema and seed configuration keys, notification types and API user
 * roles, while leaving user, link and scheduler tables empty. A second start on the same database
 * must keep a changed configuration value and must not add roles again. Each application context
 * is built by hand rather than by the Spring test runner, so each start runs on its own and is
 * closed before the next one.
 */
package com.bridalio.vault.dao;

import static org.junit.Assert.assertEquals;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationProperty;
import com.bridalio.vault.apiuser.ApiUserRoleEnum;
import com.bridalio.vault.domain.notification.NotificationType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The persistence context on an empty database: it creates the schema and seeds it, and leaves a seeded one alone.
 * Empties the database first.
 */
public class PersistenceContextTest {

    private static final String CONTEXT = "spring/dao-test-context.xml";

    @Test
    public void createsAndSeedsAnEmptyDatabaseOnce() throws Exception {
        // Starts from an empty database, so the first context start has to create the schema
        // itself.
        dropEverything();
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(CONTEXT)) {
            JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);

            Set<String> keys = new TreeSet<>();
            // The expected keys are every key declared in the two configuration property classes,
            // and the CONFIGURATION table must hold exactly those names.
            keys.addAll(keys(com.bridalio.vault.util.configuration.ConfigurationProperties.class));
            keys.addAll(keys(com.bridalio.quota.util.configuration.ConfigurationProperties.class));
            assertEquals(keys, new TreeSet<>(jdbc.queryForList("select name from CONFIGURATION", String.class)));
            assertEquals(Arrays.asList("false", "false"), jdbc.queryForList(
                    "select value from CONFIGURATION where name in ('general.ypsActivated', 'general.yqsActivated')", String.class));

            // union all keeps duplicate rows, but collecting into a set drops them, so this checks
            // which notification types exist and not how many rows there are.
            Set<String> notifications = new HashSet<>(jdbc.queryForList(
                    "select DISCRIMINATOR from NOTIFICATION union all select DISCRIMINATOR from QUOTA_NOTIFICATION", String.class));
            assertEquals(Arrays.stream(NotificationType.values()).map(Enum::name).collect(Collectors.toSet()), notifications);
            assertEquals(Arrays.stream(ApiUserRoleEnum.values()).map(Enum::name).collect(Collectors.toSet()),
                    new HashSet<>(jdbc.queryForList("select ROLE from API_USER_ROLE", String.class)));

            for (String table : Arrays.asList("USERS", "USERS_ROLES", "CASH_DESK_UNCLOSED_EVENTS", "CUSTOMER_RECHARGES",
                    "QRTZ_JOB_DETAILS", "QRTZ_TRIGGERS", "QRTZ_CRON_TRIGGERS", "QRTZ_LOCKS")) {
                assertEquals(table, 0, (int) jdbc.queryForObject("select count(*) from " + table, Integer.class));
            }
            // Changed before the second start, so that start can show that seeding leaves existing
            // values alone.
            jdbc.update("update CONFIGURATION set VALUE = '12' where NAME = 'voucher.codeLength'");
        }
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(CONTEXT)) {
            JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);
            assertEquals("12", jdbc.queryForObject("select VALUE from CONFIGURATION where NAME = 'voucher.codeLength'", String.class));
            // The role rows stay at 3, so the second start did not seed them again.
            assertEquals(3, (int) jdbc.queryForObject("select count(*) from API_USER_ROLE", Integer.class));
        }
    }

    private static void dropEverything() throws Exception {
        Properties properties = new Properties();
        properties.load(PersistenceContextTest.class.getResourceAsStream("/defaults.properties"));
        // A db.url system property overrides the one in defaults.properties, while the username
        // and password always come from the file.
        try (Connection connection = DriverManager.getConnection(System.getProperty("db.url", properties.getProperty("db.url")),
                properties.getProperty("db.username"), properties.getProperty("db.password"));
             Statement statement = connection.createStatement()) {
            // Drops every object the connecting user owns, so the configured database must be one
            // the test is allowed to empty.
            statement.execute("DROP OWNED BY CURRENT_USER");
        }
    }

    /**
     * Reads the private key field of every public static ConfigurationProperty constant by
     * reflection and skips fields of other types. field.get(null) works because these fields are
     * static.
     */
    private static Set<String> keys(Class<?> properties) throws Exception {
        Field key = ConfigurationProperty.class.getDeclaredField("key");
        key.setAccessible(true);
        Set<String> keys = new HashSet<>();
        for (Field field : properties.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == ConfigurationProperty.class) {
                keys.add((String) key.get(field.get(null)));
            }
        }
        return keys;
    }
}
