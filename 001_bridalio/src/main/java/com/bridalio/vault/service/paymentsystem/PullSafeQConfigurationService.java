/*
 * Keeps local configuration in step with settings pulled from a SafeQ server through the
 * open-services facade. pullConfiguration runs when the Spring context is refreshed and then on a
 * cron schedule. Each run determines the server generation once, fetches the payment-system
 * configuration items, and writes currency, on-demand account creation and SMTP settings into the
 * ConfigurationService, changing a property only when its value differs. Failures are reported to
 * the incident service instead of propagating, so properties written before a failure keep their
 * new values and later ones keep their old ones. The context refresh also copies the injected
 * request-metadata keys and values into static fields of Metadata.
 */
package com.bridalio.vault.service.paymentsystem;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationProperty;
import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.domain.usermanagement.PaginationData;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.incident.IncidentService;
import com.bridalio.vault.incident.IncidentSource;
import com.bridalio.vault.service.sos.ConfigurationItem;
import com.bridalio.vault.service.sos.SOSFacadeException;
import com.bridalio.vault.service.sos.SafeQOpenServicesFacade;
import com.bridalio.vault.util.configuration.ApplicationConfiguration;
import com.bridalio.vault.util.configuration.ConfigurationProperties;
import com.bridalio.vault.web.util.Metadata;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.scheduling.annotation.Scheduled;

public class PullSafeQConfigurationService implements ApplicationListener<ContextRefreshedEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(PullSafeQConfigurationService.class);

    private static final String CURRENCY_CONFIGURATION_KEY = "int_currency_name";
    private static final String ON_DEMAND_PAYMENT_ACCOUNT_CREATION_KEY = "onDemandPaymentAccountCreation";

    private SafeQOpenServicesFacade sosFacade;
    private ConfigurationService configuration;
    private IncidentService incidentService;
    private ApplicationConfiguration applicationConfiguration;

    /**
     * Stays null until the probe reaches a decision and is then fixed, so the probe runs at most
     * once per instance unless it throws.
     */
    private Boolean usedSafeQ6;

    private String ypsSpmMetadataKey;
    private final String ypsGuiMetadataKey;
    private final String ypsGuiMetadataValue;
    private final String ypsSchedulerMetadataKey;
    private final String ypsSchedulerMetadataValue;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // pullConfiguration catches its own exceptions, so the static assignments below happen
        // even when the pull fails.
        pullConfiguration();

        Metadata.YPS_GUI_METADATA_VALUE = ypsGuiMetadataValue;
        Metadata.YPS_GUI_METADATA_KEY = ypsGuiMetadataKey;
        Metadata.YPS_SCHEDULER_METADATA_KEY = ypsSchedulerMetadataKey;
        Metadata.YPS_SCHEDULER_METADATA_VALUE = ypsSchedulerMetadataValue;
        Metadata.YPS_SPM_METADATA_KEY = ypsSpmMetadataKey;
    }

    @Autowired
    public PullSafeQConfigurationService(SafeQOpenServicesFacade sosFacade,
            ConfigurationService configuration,
            IncidentService incidentService,
            ApplicationConfiguration applicationConfiguration,
            @Value("${yps.request.metadata.spm.key}") final String ypsSpmMetadataKey,
            @Value("${yps.request.metadata.gui.key}") final String ypsGuiMetadataKey,
            @Value("${yps.request.metadata.gui.value}") final String ypsGuiMetadataValue,
            @Value("${yps.request.metadata.scheduler.key}") final String ypsSchedulerMetadataKey,
            @Value("${yps.request.metadata.scheduler.value}") final String ypsSchedulerMetadataValue) {
        this.sosFacade = sosFacade;
        this.configuration = configuration;
        this.incidentService = incidentService;
        this.applicationConfiguration = applicationConfiguration;
        this.ypsSpmMetadataKey = ypsSpmMetadataKey;
        this.ypsGuiMetadataKey = ypsGuiMetadataKey;
        this.ypsGuiMetadataValue = ypsGuiMetadataValue;
        this.ypsSchedulerMetadataKey = ypsSchedulerMetadataKey;
        this.ypsSchedulerMetadataValue = ypsSchedulerMetadataValue;
    }

    /**
     * By default this fires at second 0 of every 15th minute; the property overrides that
     * schedule.
     */
    @Scheduled(cron = "${paymentSystem.pullSafeQConfiguration.cron:0 0/15 * * * ?}")
    public void pullConfiguration() {
        try {
            // Runs before the fetch, so the generation is recorded even if the later steps fail.
            setUsedSafeQ6();
            Set<ConfigurationItem> paymentSystemConfiguration = sosFacade.getPaymentSystemConfiguration();
            updateCurrency(paymentSystemConfiguration);
            updateOnDemandPaymentAccountCreation(paymentSystemConfiguration);
            // SMTP is updated last. A missing currency or on-demand key throws first and stops the
            // run before the mail settings are touched.
            this.updateSmtpConfiguration(paymentSystemConfiguration);
        } catch (SOSFacadeException e) {
            // Facade failures only raise an incident; unlike the branch below, no stack trace is
            // logged.
            incidentService.error(IncidentSource.GENERIC, "An error occurred during pulling of configuration values from SafeQ.",
                    e.getMessage(), incidentService.generateErrorMessageUid());
        } catch (Exception e) {
            incidentService.error(IncidentSource.GENERIC,
                    "An error occurred during processing of pulled configuration values from SafeQ.",
                    e.getMessage(), incidentService.generateErrorMessageUid());
            LOGGER.error("An error occurred during processing of pulled configuration values from SafeQ.", e);
        }
    }

    private void setUsedSafeQ6() {
        if (usedSafeQ6 == null) {
            final long hopefullyUnknownCostCenter = 987654321012345678L;
            try {
                //probe call: SafeQ 5 fails on it with an IllegalArgumentException, SafeQ 6 does not
                sosFacade.loadUsersInCostCenter(hopefullyUnknownCostCenter, new PaginationData(0, 10));
                // A call that succeeds is taken to mean SafeQ 6.
                usedSafeQ6 = true;
            } catch (SOSFacadeException e) {
                //but we want to catch really just the case with safeq5
                final String safeq5ErrorMessage = "IllegalArgumentException: null";
                // Any other facade error is rethrown with usedSafeQ6 still null, so the next pull
                // probes again.
                if (!e.getMessage().contains(safeq5ErrorMessage)) {
                    throw e;
                }
                //now we know that we are talking to safeQ5
                usedSafeQ6 = false;
            } catch (Exception e) {
                throw e;
            }
            // Reached only once a generation has been decided, so the shared application
            // configuration is set once per instance.
            applicationConfiguration.setUsedSafeQ6(usedSafeQ6);
        }
    }

    private void updateSmtpConfiguration(Set<ConfigurationItem> paymentSystemConfiguration)
            throws GeneralSecurityException, UnsupportedEncodingException {
        // trimToEmpty turns a null or whitespace value into an empty string, but a key absent from
        // the set still yields null from get. With duplicate keys, the item iterated last wins.
        Map<String, String> configurationMap = new HashMap<>();
        paymentSystemConfiguration.forEach(item -> {
            configurationMap.put(item.getKey(), StringUtils.trimToEmpty(item.getValue()));
        });

        // Boolean.valueOf is true only for a case-insensitive "true"; any other value, including a
        // missing key, selects plain smtp.
        String transportProtocol = Boolean.valueOf(configurationMap.get("mailSmtpSsl")) ? "smtps" : "smtp";
        String serverAddress = configurationMap.get("mailserver");
        String serverPort = configurationMap.get("mailSmtpPort");
        String serverUsername = configurationMap.get("mailuser");
        String serverPassword = configurationMap.get("mailpass");
        // Authentication is enabled exactly when a non-blank user name was pulled; the password
        // plays no part in this decision.
        boolean authentication = StringUtils.isNotBlank(serverUsername);

        boolean startTLS = Boolean.valueOf(configurationMap.get("mailSmtpTls"));
        // These two flags are always true, whatever the pulled data contains.
        boolean smtpEnabled = true;
        boolean quitWait = true;

        updateSmtpConfiguration(transportProtocol, serverAddress, serverPort, authentication, serverUsername, serverPassword, startTLS,
                quitWait, smtpEnabled);
    }

    /**
     * Public entry point that writes each mail property through updateChangedProperty, so values
     * that have not changed cause no write. Values may be null here when their keys were absent
     * from the pull.
     */
    public void updateSmtpConfiguration(String transportProtocol, String serverAddress, String serverPort, boolean authentication,
            String serverUsername, String serverPassword, boolean startTLS, boolean quitWait, boolean smtpEnabled)
            throws GeneralSecurityException {

        updateChangedProperty(ConfigurationProperties.MAIL_SERVER_SMTP_ENABLED, smtpEnabled);
        updateChangedProperty(ConfigurationProperties.MAIL_TRANSPORT_PROTOCOL, transportProtocol);
        updateChangedProperty(ConfigurationProperties.MAIL_SERVER_ADDRESS, serverAddress);
        updateChangedProperty(ConfigurationProperties.MAIL_SERVER_PORT, serverPort);
        updateChangedProperty(ConfigurationProperties.MAIL_SEREVER_AUTH, authentication);
        updateChangedProperty(ConfigurationProperties.MAIL_SEREVER_USERNAME, serverUsername);
        updateChangedProperty(ConfigurationProperties.MAIL_SEREVER_PASSWORD, serverPassword);

        updateChangedProperty(ConfigurationProperties.MAIL_SERVER_STARTTLS, startTLS);
        updateChangedProperty(ConfigurationProperties.MAIL_SERVER_SMTP_QUITWAIT, quitWait);
    }

    private void updateCurrency(Set<ConfigurationItem> paymentSystemConfiguration) {
        String currencyCode = getCurrencyCode(paymentSystemConfiguration);
        updateChangedProperty(ConfigurationProperties.CURRENCY, currencyCode);
    }

    private String getCurrencyCode(Set<ConfigurationItem> configurations) {
        // With several items sharing this key, findAny leaves the choice among them undefined. A
        // missing key throws PullConfigurationException, with the key supplied for the %s
        // placeholder.
        ConfigurationItem currencyCode = configurations.stream()
                .filter(item -> item.getKey().equals(CURRENCY_CONFIGURATION_KEY))
                .findAny()
                .orElseThrow(
                        () -> new PullConfigurationException(
                                "Pulled configuration does not contain currency code for key '%s'.",
                                ErrorMessageKey.PULL_CONFIGURATION_ERROR, CURRENCY_CONFIGURATION_KEY));
        return currencyCode.getValue();
    }

    private void updateOnDemandPaymentAccountCreation(Set<ConfigurationItem> paymentSystemConfiguration) {
        ConfigurationItem onDemandPaymentAccountCreation = paymentSystemConfiguration.stream()
                .filter(item -> item.getKey().equals(ON_DEMAND_PAYMENT_ACCOUNT_CREATION_KEY))
                .findAny()
                .orElseThrow(() -> new PullConfigurationException(
                        "Pulled configuration does not contain on demand payment account creation code for key '%s'.",
                        ErrorMessageKey.PULL_CONFIGURATION_ERROR, ON_DEMAND_PAYMENT_ACCOUNT_CREATION_KEY));
        // Any value other than a case-insensitive "true" disables on-demand creation; for example,
        // "yes" yields false.
        Boolean onDemandPaymentAccountCreationEnabled = Boolean.valueOf(onDemandPaymentAccountCreation.getValue());
        updateChangedProperty(ConfigurationProperties.ON_DEMAND_PAYMENT_ACCOUNT_CREATION, onDemandPaymentAccountCreationEnabled);
    }

    /**
     * Writes only when the stored value differs by equals, so an unchanged value causes no write
     * on each scheduled run. The stored value must be non-null for this comparison.
     */
    private <T> void updateChangedProperty(ConfigurationProperty<T> property, T newValue) {
        T oldValue = configuration.getProperty(property);
        if (!oldValue.equals(newValue)) {
            configuration.updateProperty(property, newValue);
        }
    }
}
