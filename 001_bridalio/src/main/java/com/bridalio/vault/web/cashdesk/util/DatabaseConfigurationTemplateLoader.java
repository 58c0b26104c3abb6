/*
 * Supplies FreeMarker templates whose text is stored in configuration properties rather than
 * files. Only names that start with "template:" are resolved. The fixed map sends each of the
 * three receipt names to its property, and the stored String is the template source. getReader
 * wraps that String, so no file or stream is opened.
 */
package com.bridalio.vault.web.cashdesk.util;

import com.google.common.collect.ImmutableMap;
import com.bridalio.appinfrastructure.business.configuration.ConfigurationProperty;
import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.util.configuration.ConfigurationProperties;

import freemarker.cache.TemplateLoader;

import java.io.Reader;
import java.io.StringReader;
import java.util.Map;

import org.springframework.beans.factory.annotation.Required;

public class DatabaseConfigurationTemplateLoader implements TemplateLoader {

    public static final String TEMPLATE_NAME_PREFIX = "template:";
    /**
     * For example, "template:depositReceipt" resolves to DEPOSIT_RECEIPT_TEMPLATE; these three
     * keys are the only names the map contains.
     */
    private static final Map<String, ConfigurationProperty<String>> TEMPLATE_PROPERTIES = ImmutableMap
            .of(TEMPLATE_NAME_PREFIX + "withdrawalReceipt", ConfigurationProperties.WITHDRAWAL_RECEIPT_TEMPLATE,
                    TEMPLATE_NAME_PREFIX + "depositReceipt", ConfigurationProperties.DEPOSIT_RECEIPT_TEMPLATE,
                    TEMPLATE_NAME_PREFIX + "refundReceipt", ConfigurationProperties.REFUND_RECEIPT_TEMPLATE);

    private ConfigurationService configuration;

    @Override
    public Object findTemplateSource(String name) {
        if (!name.startsWith(TEMPLATE_NAME_PREFIX)) {
            // Returning null tells FreeMarker the template was not found by this loader.
            return null;
        }
        return configuration.getProperty(TEMPLATE_PROPERTIES.get(name));
    }

    @Override
    public long getLastModified(Object templateSource) {
        // FreeMarker treats -1 as an unknown modification time.
        return -1;
    }

    @Override
    public Reader getReader(Object templateSource, String encoding) {
        // The source from findTemplateSource is the template text itself, so the cast to String
        // holds for every source this loader returns.
        return new StringReader((String) templateSource);
    }

    /**
     * A string source holds no resources, so there is nothing to release.
     */
    @Override
    public void closeTemplateSource(Object templateSource) {

    }

    @Required
    public void setConfiguration(ConfigurationService configuration) {
        this.configuration = configuration;
    }
}
