/*
 * Spring service that reads and writes typed properties through a commons-configuration
 * Configuration and lets each property's type do the conversion. A read first checks that the key
 * exists, then converts the value, mapping conversion errors to IllegalArgumentException and
 * missing-key errors to NoSuchPropertyException. A batch update validates every value before
 * writing any of them, then logs the changed keys and values.
 */
package com.bridalio.appinfrastructure.business.configuration;

import com.bridalio.appinfrastructure.utilities.Preconditions;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConversionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
class ConfigurationServiceImpl implements ConfigurationService {

    private static Logger logger = LoggerFactory.getLogger(ConfigurationServiceImpl.class);

    private final Configuration configuration;

    @Autowired
    ConfigurationServiceImpl(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override @Transactional(readOnly = true)
    public <T> T getProperty(ConfigurationProperty<T> property) {
        Preconditions.requireNotNull(property, "'property' cannot be null");
        String propertyKey = property.getKey();
        // Checked up front so that an undefined key fails with NoSuchPropertyException before the
        // type tries to read it.
        if (!configuration.containsKey(propertyKey)) {
            throw new NoSuchPropertyException("property [" + propertyKey + "] is not defined");
        }
        try {
            // The cast is unchecked; the property's type is relied on to return a T.
            return (T) property.getType().read(configuration, property);
        } catch (RuntimeException e) {
            throw translateException(e, property);
        }
    }

    @Override
    public <T> void updateProperty(ConfigurationProperty<T> property, T value) {
        Preconditions.requireNotNull(property, "'property' cannot be null");
        Preconditions.requireNotNull(value, "'value' of property [" + property.getKey() + "] cannot be null");

        // Unlike updateProperties, no validValue check is made here; the generic signature is the
        // only type guard.
        property.getType().write(configuration, property.getKey(), value);
        logger.info("Configuration property [{}] changed to [{}]", property.getKey(), value);
    }

    @Override
    public void updateProperties(Map<ConfigurationProperty, Object> configurationValues) {
        Preconditions.requireNotNull(configurationValues, "'configurationValues' cannot be null");
        for (Map.Entry<ConfigurationProperty, Object> configurationValue : configurationValues.entrySet()) {
            ConfigurationProperty property = configurationValue.getKey();
            Object value = configurationValue.getValue();
            // All values are checked in a first pass, so one bad entry throws before any property
            // has been written.
            if (!property.validValue(value)) {
                throw new IllegalArgumentException("value [" + value + "] is not assignable to [" + property + "]");
            }
        }

        for (Map.Entry<ConfigurationProperty, Object> configurationValue : configurationValues.entrySet()) {
            ConfigurationProperty property = configurationValue.getKey();
            Object value = configurationValue.getValue();
            property.getType().write(configuration, property.getKey(), value);
        }
        logger.info("Configuration changed [{}]", stringRepresentation(configurationValues));
    }

    /**
     * Maps commons-configuration ConversionException to IllegalArgumentException and
     * NoSuchElementException to NoSuchPropertyException; any other exception is returned unchanged
     * for the caller to rethrow.
     */
    private RuntimeException translateException(RuntimeException e, ConfigurationProperty property) {
        if (e instanceof ConversionException) {
            return new IllegalArgumentException("Cannot convert " + property.getKey() + " to property type", e);
        }
        if (e instanceof NoSuchElementException) {
            return new NoSuchPropertyException("Property not found: " + property.getKey());
        }
        return e;
    }

    private String stringRepresentation(Map<ConfigurationProperty, Object> configurationValues) {
        // Builds a key-to-text map for the log line, such as {a=1, b=null}; null values print as
        // null, and two properties sharing one key string make toMap throw IllegalStateException.
        return configurationValues.entrySet().stream()
                .collect(Collectors.toMap(e -> e.getKey().getKey(), x -> String.valueOf(x.getValue())))
                .toString();
    }
}
