/*
 * Decides whether payment-system features are allowed by checking the open-services facade's
 * licensed features for "F_PAYMENT_SYSTEM". At startup the flag is first seeded from the stored
 * configuration, then a reload is attempted. The scheduled reload repeats that check on a cron and
 * writes each successful result back to configuration. If a lookup fails, the last known value
 * stays in use. Every public permission check returns this one flag.
 */
package com.bridalio.vault.service;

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
public class SafeQLicenseService implements LicenseService {

    /**
     * Default logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SafeQLicenseService.class);

    @Autowired
    private ConfigurationService configuration;

    /**
     * Written at startup and by each successful reload, and read by all permission checks.
     */
    private boolean licenseEnabled;

    @Autowired
    private SafeQOpenServicesFacade sosFacade;

    @PostConstruct
    public void loadLicense() {
        // Seeding from the stored property first means a failed reload below still leaves the last
        // persisted value in effect.
        licenseEnabled = configuration.getProperty(ConfigurationProperties.YPS_ACTIVATED);
        reloadLicense();
    }

    /**
     * The default cron fires at second 0 of every 15th minute, and the property overrides it.
     */
    @Scheduled(cron = "${paymentSystem.pullSafeQConfiguration.cron:0 0/15 * * * ?}")
    public void reloadLicense() {
        try {
            // Any exception here skips the two lines below, so both the field and the stored
            // property keep their previous values.
            licenseEnabled = sosFacade.getLicensedFeatures().contains("F_PAYMENT_SYSTEM");
            configuration.updateProperty(ConfigurationProperties.YPS_ACTIVATED, licenseEnabled);
            LOGGER.info("F_PAYMENT_SYSTEM license feature has been updated to value [{}].", licenseEnabled);
        } catch (Exception e) {
            LOGGER.warn("Exception occurred during loading of license at startup. Using cached license. [{}]", e.getMessage());
        }
    }

    @Override
    public boolean isYPSActivated() {
        return isPaymentSystemEnabled();
    }

    @Override
    public boolean canCreateCashDesk() {
        return isPaymentSystemEnabled();
    }

    @Override
    public boolean canCreateMoneyAccount() {
        return isPaymentSystemEnabled();
    }

    @Override
    public boolean canCreateApiUser() {
        return isPaymentSystemEnabled();
    }

    @Override
    public boolean canUsePaypal() {
        return isPaymentSystemEnabled();
    }

    @Override
    public boolean canUseThirdPartyProvider() {
        return isPaymentSystemEnabled();
    }

    @Override
    public boolean canUseNotifications() {
        return isPaymentSystemEnabled();
    }

    /**
     * This single accessor backs every check, so all features switch on or off together.
     */
    private boolean isPaymentSystemEnabled() {
        return licenseEnabled;
    }

}
