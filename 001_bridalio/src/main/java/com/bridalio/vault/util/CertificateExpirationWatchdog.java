/*
 * Keeps a set of certificates registered through watch and, on a cron schedule taken from
 * configuration, reports each one whose expiry is near or already past. Certificates come in
 * singly, or as every X.509 entry of a key store. checkCertificates walks the shared set and hands
 * each certificate to checkCertificate. That method computes the whole days left and logs its
 * message under a generated error id, raising an error incident below errorDays or a warning
 * incident below warnDays through IncidentService.
 */
package com.bridalio.vault.util;

import com.bridalio.vault.incident.IncidentService;
import com.bridalio.vault.incident.IncidentSource;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashSet;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class CertificateExpirationWatchdog {

    private static final Logger logger = LoggerFactory
            .getLogger(CertificateExpirationWatchdog.class);

    /**
     * The HashSet drops a certificate that is registered twice, so each one is reported at most
     * once per run; both watch methods fill it and the scheduled check reads it.
     */
    private HashSet<Certificate> certificates = new HashSet<>();

    @Value("${certificate.watchdog.warnDays}")
    private int warnDays = 120; // ~4 months

    @Value("${certificate.watchdog.errorDays}")
    private int errorDays = 30; // ~4 weeks

    @Autowired
    private IncidentService incidentService;

    @Scheduled(cron = "${certificate.watchdog.cron}")
    public void checkCertificates() {
        logger.debug("Checking expired certificates");
        try {
            // A single try wraps the whole loop, so an exception from one certificate ends the run
            // and the remaining certificates wait for the next scheduled check.
            for (Certificate certificate : certificates) {
                checkCertificate(certificate);
            }
        } catch (Exception e) {
            logger.error("Failed to check certificate expiration times", e);
        }
    }

    private void checkCertificate(Certificate cert) {
        DateTime now = DateTime.now();
        DateTime expireDate = new DateTime(((X509Certificate) cert).getNotAfter());
        // daysBetween counts whole days and truncates, so 30 days and 20 hours left gives 30, and
        // an expiry a few hours ago gives 0, which is still worded as expiring in 0 days.
        int days = Days.daysBetween(now, expireDate).getDays();
        String msg;
        // Certificate is currently valid
        if (days >= 0) {
            msg = String.format("Certificate '%s' will expire in %s days.", getCertificateDescriptionForIncident(cert), days);
        } else { // Certificate is not valid anymore
            msg = String.format("Certificate '%s' had expired before %s days.", getCertificateDescriptionForIncident(cert), -1 * days);
        }
        // The error check comes first, so a count below both thresholds gives only the error. With
        // 30 and 120, a count of 45 gives a warning, -3 (worded as expired 3 days ago) gives an
        // error, and 200 gives nothing.
        if (days < errorDays) {
            String errId = incidentService.generateErrorMessageUid();
            logger.error("{} errId={}", msg, errId);
            incidentService.error(IncidentSource.GENERIC, "Certificate expiration error", msg, errId);
        } else if (days < warnDays) {
            String errId = incidentService.generateErrorMessageUid();
            logger.warn("{} errId={}", msg, errId);
            incidentService.warn(IncidentSource.GENERIC, "Certificate expiration warning", msg, errId);
        }
    }

    private String getCertificateDescriptionForIncident(Certificate cert) {
        if (cert instanceof X509Certificate) {
            X509Certificate x509 = (X509Certificate) cert;
            return String.format("%s, expiration date: %s", x509.getSubjectDN().getName(), x509.getNotAfter());
        }
        // Non-X.509 certificates are described by their toString.
        return cert.toString();
    }

    public void watch(KeyStore keyStore) {
        try {
            Enumeration<String> iter = keyStore.aliases();
            while (iter.hasMoreElements()) {
                Certificate cert = keyStore.getCertificate(iter.nextElement());
                // Only non-null X.509 entries are kept, since checkCertificate casts to
                // X509Certificate; an alias that holds no certificate yields null.
                if (cert != null && cert.getType().equals("X.509")) {
                    certificates.add(cert);
                }
            }
        } catch (KeyStoreException e) {
            // A failure while reading aliases is logged and swallowed, and the certificates added
            // before it stay in the set.
            logger.warn("Unable to wach key store for expiration", e);
        }
    }

    public void watch(Certificate certificate) {
        certificates.add(certificate);
    }
}
