/*
 * Contract for reading typed configuration properties and for updating them, either one at a time
 * or as a batch.
 */
package com.bridalio.appinfrastructure.business.configuration;

import java.util.Map;

public interface ConfigurationService {

    <T> T getProperty(ConfigurationProperty<T> property);

    <T> void updateProperty(ConfigurationProperty<T> property, T value);

    void updateProperties(Map<ConfigurationProperty, Object> configurationValues);
}
