/*
 * Keeps a cached flag that records whether the licensed features include F_QUOTA_SYSTEM. At
 * startup, loadLicense seeds the flag from the stored configuration property and then calls
 * reloadLicense. reloadLicense also runs on a cron schedule. It asks the facade for the licensed
 * features and writes the result back to configuration, so the stored property becomes the
 * fallback on later starts. isActivated only reads the flag.
 */
package com.bridalio.quota.system.license;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.service.sos.SafeQOpenServicesFacade;
import com.bridalio.vault.util.configuration.ConfigurationProperties;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
class LicenseServiceImpl implements LicenseService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseServiceImpl.class);

    @Autowired
    private ConfigurationService configuration;

    private boolean licenseEnabled;

    @Autowired
    private SafeQOpenServicesFacade sosFacade;

    @PostConstruct
    public void loadLicense() {
        // cached value stays in use if the license cannot be fetched
        licenseEnabled = configuration.getProperty(ConfigurationProperties.YQS_ACTIVATED);
        // Runs after the seed so that a failed fetch leaves the stored value in place.
        reloadLicense();
    }

    /**
     * By default this fires at second 0 of minutes 0, 15, 30 and 45, unless the property overrides
     * it.
     */
    @Scheduled(cron = "${paymentSystem.pullSafeQConfiguration.cron:0 0/15 * * * ?}")
    public void reloadLicense() {
        try {
            licenseEnabled = sosFacade.getLicensedFeatures().contains("F_QUOTA_SYSTEM");
            // The configuration update follows the fetch, so a failed fetch never overwrites the
            // stored value.
            configuration.updateProperty(ConfigurationProperties.YQS_ACTIVATED, licenseEnabled);
            LOGGER.info("F_QUOTA_SYSTEM license feature has been updated to value [{}].", licenseEnabled);
        } catch (Exception e) {
            // On any exception, the flag and the stored property keep their previous values.
            LOGGER.warn("Exception occurred during loading of license at startup. Using cached license. Exception: {}", e.getMessage());
        }
    }

    @Override
    public boolean isActivated() {
        return licenseEnabled;
    }
}
