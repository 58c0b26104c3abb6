/*
 * Periodically cancels open reservations and empty open transactions that are older than a
 * configured number of hours. The scheduled entry point computes a UTC cutoff, then runs two
 * private loops. Each loop fetches at most 100 matching rows at a time and hands each batch to a
 * public transactional method through the Spring proxy, so every batch commits on its own.
 * Cancellation itself is delegated to TransactionProcessingService. Reservations are handled
 * before empty transactions, and a transient database error in one loop stops only that loop until
 * the next run.
 */
package com.bridalio.vault.service.reservation;

import com.bridalio.appinfrastructure.business.configuration.ConfigurationService;
import com.bridalio.vault.domain.OpenTransaction;
import com.bridalio.vault.domain.Reservation;
import com.bridalio.vault.domain.audit.ReservationCancellationRequester;
import com.bridalio.vault.service.MoneyAccountService;
import com.bridalio.vault.service.paymentsystem.TransactionProcessingService;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.util.configuration.ConfigurationProperties;
import com.bridalio.vault.web.util.Metadata;

import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.TransientDataAccessException;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ReservationExpirationService {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(ReservationExpirationService.class);

    /**
     * Batch size for both each fetch and each transaction; for example 250 expired reservations
     * are processed as batches of 100, 100 and 50, then the fourth fetch returns empty and ends
     * the loop.
     */
    private static final int COMMIT_COUNT = 100;

    @Autowired
    private ConfigurationService configuration;

    @Autowired
    private MoneyAccountService moneyAccountService;

    @Autowired
    private TransactionProcessingService transactionProcessingService;

    @Autowired
    private ApplicationContext applicationContext;

    /**
     * fixedDelay counts from the end of the previous run, so a slow pass delays the next one
     * instead of overlapping it.
     */
    @Scheduled(fixedDelay = 5 * 60 * 1000) // 5min
    public void cancelExpiredReservations() {

        LOGGER.debug("Starting reservation expiration job");

        int reservationExpirationHours =
                configuration.getProperty(ConfigurationProperties.RESERVATION_EXPIRATION_INTERVAL_HOURS);

        // Anything created before this instant is expired; with a setting of 24 hours, a run at
        // 12:00 UTC targets items created before 12:00 UTC the previous day.
        DateTime expirationCheckDeadline = DateUtil.nowUtc().minusHours(reservationExpirationHours);

        expireReservations(expirationCheckDeadline, Metadata.ypsSchedulerMetadata());

        expireEmptyTransactions(expirationCheckDeadline, Metadata.ypsSchedulerMetadata());

    }

    /**
     * Public and transactional so that a whole batch commits as one unit when it is called through
     * the proxy; every reservation gets the same timeout reason and the SYSTEM requester.
     */
    @Transactional
    public int expireReservations(final List<Reservation> reservations, final Metadata metadata) {
        int count = 0;
        for (Reservation reservation : reservations) {
            OpenTransaction transaction = reservation.getOpenTransaction();
            transactionProcessingService.cancelReservation(
                    transaction.getMerchantAccount().getId(),
                    transaction.getProvidedId(),
                    reservation.getProvidedId(),
                    "Automatic expiration due to timeout",
                    ReservationCancellationRequester.SYSTEM,
                    metadata);
            count++;
        }
        LOGGER.debug("Reservation expiration job expired {} reservations", count);
        return count;
    }

    @Transactional
    public int expireTransactions(final List<OpenTransaction> transactions, final Metadata metadata) {
        int count = 0;
        for (OpenTransaction transaction : transactions) {
            transactionProcessingService.cancelTransaction(
                    null,
                    transaction.getMerchantAccount().getId(),
                    transaction.getProvidedId(),
                    "Automatic expiration due to timeout",
                    metadata);
            count++;
        }
        LOGGER.debug("Reservation expiration job expired {} transactions", count);
        return count;
    }

    /**
     * The loop ends only when the query returns nothing, so it relies on cancelled reservations no
     * longer matching the open-reservation query.
     */
    private void expireReservations(DateTime expirationCheckDeadline, Metadata metadata) {
        try {
            List<Reservation> reservations =
                    moneyAccountService.getOpenReservationsCreatedBefore(expirationCheckDeadline, COMMIT_COUNT);

            int count = 0;
            while (!reservations.isEmpty()) {
                count += this.getSpringProxy().expireReservations(reservations, metadata);
                reservations = moneyAccountService.getOpenReservationsCreatedBefore(expirationCheckDeadline, COMMIT_COUNT);
            }

            LOGGER.info("Reservation expiration job expired {} reservations", count);
        } catch (TransientDataAccessException e) {
            // Batches committed before the failure stay committed; the remaining rows still fall
            // before the next run's later cutoff, so that run picks them up.
            LOGGER.warn("Expiration of reservations experienced db deadlock. Will try again at next expiration interval");
        }
    }

    private void expireEmptyTransactions(DateTime expirationCheckDeadline, Metadata metadata) {
        try {
            List<OpenTransaction> transactions =
                    moneyAccountService.getEmptyOpenTransactionsCreatedBefore(expirationCheckDeadline, COMMIT_COUNT);

            int count = 0;
            while (!transactions.isEmpty()) {
                count += this.getSpringProxy().expireTransactions(transactions, metadata);
                transactions = moneyAccountService.getEmptyOpenTransactionsCreatedBefore(expirationCheckDeadline, COMMIT_COUNT);
            }

            LOGGER.info("Reservation expiration job expired {} transactions", count);
        } catch (TransientDataAccessException e) {
            LOGGER.warn("Expiration of empty transactions experienced db deadlock. Will try again at next expiration interval");
        }
    }


    /**
     * Calling the transactional methods on this directly would bypass Spring's proxy and its
     * transaction; looking the bean up by class returns the proxied instance.
     */
    private ReservationExpirationService getSpringProxy() {
        return applicationContext.getBean(getClass());
    }
}
