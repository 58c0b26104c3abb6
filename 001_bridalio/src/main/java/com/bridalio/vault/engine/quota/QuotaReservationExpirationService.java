package com.bridalio.vault.engine.quota;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.util.configuration.ConfigurationProperties;

import java.time.ZonedDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Periodically deletes {@code QuotaReservation}s whose records were created before a configured number of hours ago.
 */
@Service
@Transactional
public class QuotaReservationExpirationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(QuotaReservationExpirationService.class);

    @Autowired
    private ConfigurationService configuration;
    @Autowired
    private QuotaEngineDao quotaEngineDao;

    @Scheduled(fixedDelay = 5 * 60 * 1000)  // every five minutes
    public void cancelExpiredReservations() {
        LOGGER.debug("Starting reservation expiration job");

        int reservationExpirationHours = configuration.getProperty(ConfigurationProperties.RESERVATION_EXPIRATION_INTERVAL_HOURS);

        ZonedDateTime expirationCheckDeadline = ZonedDateTime.now().minusHours(reservationExpirationHours);

        long count = expireReservations(expirationCheckDeadline);

        LOGGER.info("Reservation expiration job expired {} quota reservations", count);
    }

    /**
     * Expires reservation older than the given deadline.
     *
     * @param deadline everything that is older than this will expire
     * @return the number of deleted reservations
     */
    private long expireReservations(ZonedDateTime deadline) {
        return quotaEngineDao.deleteReservationsWithRecordsCreatedBefore(deadline);
    }

}
