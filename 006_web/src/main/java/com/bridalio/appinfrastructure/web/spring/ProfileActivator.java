package com.bridalio.appinfrastructure.web.spring;

import com.google.common.base.Splitter;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextException;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PropertiesLoaderSupport;
import org.springframework.web.context.ConfigurableWebApplicationContext;

/**
 * How does it work:
 * <p>
 * {@link PropertiesLoaderSupport} gives us ability to merge together different properties sources (different property files in this case).
 * Two property files are used ("defaults.properties" and "environment-configuration.properties"), where
 * the latter takes priority when there is conflict. Missing files are ignored.
 * <p>
 * Both files are loaded with {@link PropertiesLoaderSupport#mergeProperties()} method. This {@link Properties} object is then used
 * as source of possible profiles to choose from. We check servlet context parameter, where all property names (keys) of profiles to be
 * activated is provided. Then we get actual profile name from previously loaded properties and activate it in application context
 * (if there is entry with given key).
 *
 */
public class ProfileActivator extends PropertiesLoaderSupport implements ApplicationContextInitializer {

    private static final ClassPathResource DEFAULTS = new ClassPathResource("defaults.properties");

    private static final ClassPathResource ENVIRONMENT_CONFIGURATION = new ClassPathResource("environment-configuration.properties");

    private static final String ACTIVE_PROFILE_KEYS_CONTEXT_PARAM = ProfileActivator.class.getCanonicalName() + ".activeProfileKeys";

    private static Logger logger = LoggerFactory.getLogger(ProfileActivator.class);

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {

        setLocations(new Resource[] { DEFAULTS, ENVIRONMENT_CONFIGURATION });
        setIgnoreResourceNotFound(true);

        final Properties configurationProperties = getConfigurationProperties();

        final List<String> activeProfileKeys = activeProfileKeys(((ConfigurableWebApplicationContext) applicationContext).getServletContext());

        for (String activeProfileKey : activeProfileKeys) {

            final String activeProfile = configurationProperties.getProperty(activeProfileKey);

            if (activeProfile != null) {
                logger.debug("Switching on profile [{}]", activeProfile);
                applicationContext.getEnvironment().addActiveProfile(activeProfile);
            }
        }
    }

    private Properties getConfigurationProperties() {
        try {
            return mergeProperties();
        } catch (IOException e) {
            throw new ApplicationContextException("Could not load configuration properties", e);
        }
    }

    private List<String> activeProfileKeys(ServletContext servletContext) {

        final String activeProfileKeysParameter = servletContext.getInitParameter(ACTIVE_PROFILE_KEYS_CONTEXT_PARAM);

        if (activeProfileKeysParameter == null) {
            return Collections.emptyList();
        }

        return Splitter.onPattern(",[\\s]*").splitToList(activeProfileKeysParameter);
    }
}
