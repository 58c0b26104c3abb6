/*
 * Starts the whole web program once for the class, with two cron properties set to fire every
 * second and a GreenMail SMTP server running, then checks each job by its effects in the database
 * and the mailbox. A Quartz job listener on the program's scheduler feeds two static maps keyed by
 * JobKey. fire puts a fresh latch in one before triggering a job, and the listener counts it down
 * when the job finishes and records any JobExecutionException in the other, so fire can wait for
 * the run and check that it did not fail. No test transaction wraps the tests: helpers take beans
 * from WebProgram.root, write through JdbcTemplate or inTransaction, and poll where a job runs on
 * its own schedule. Random UUID suffixes keep each test's rows apart.
 */
package com.bridalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridalio.appinfrastructure.scheduling.schedulingperiod.SchedulingPeriodType;
import com.bridalio.quota.notification.QuotaResetReport;
import com.bridalio.quota.notification.email.QuotaEmail;
import com.bridalio.quota.quotasubject.QuotaSubjectAdministrationService;
import com.bridalio.quota.quotasubject.QuotaSubjectState;
import com.bridalio.quota.system.quotaidentifier.QuotaIdentifierService;
import com.bridalio.vault.apiuser.ApiUser;
import com.bridalio.vault.apiuser.ApiUserState;
import com.bridalio.vault.domain.CustomerState;
import com.bridalio.vault.domain.notification.Email;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.domain.recharge.RechargeState;
import com.bridalio.vault.domain.recharge.RechargeStrategy;
import com.bridalio.vault.engine.quota.QuotaEngineService;
import com.bridalio.vault.notification.NotificationService;
import com.bridalio.vault.quota.Quota;
import com.bridalio.vault.quota.QuotaAdministrationService;
import com.bridalio.vault.service.LicenseService;
import com.bridalio.vault.service.administration.CustomerAdministrationService;
import com.bridalio.vault.service.administration.PeriodicRechargeAdministrationService;
import com.bridalio.vault.service.paymentsystem.TransactionProcessingService;
import com.bridalio.vault.service.reservation.ReservationExpirationService;
import com.bridalio.vault.service.scheduling.SchedulingService;
import com.bridalio.vault.util.DateUtil;
import com.bridalio.vault.web.util.Metadata;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.mail.internet.MimeMessage;

import org.hibernate.SessionFactory;
import org.joda.time.LocalDate;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The background jobs B1-B5 in the started program: the @Scheduled ones on their schedules (e-mail sending and the
 * SafeQ pull every second here), the Quartz ones fired through the program's scheduler, e-mail to a GreenMail server
 * on the port SafeQ's mail settings name.
 */
public class BackgroundJobsTest {

    /**
     * GreenMail's test setup listens for SMTP on port 3025, the value b3 expects the pulled mail
     * settings to carry.
     */
    private static final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
    /**
     * Concurrent maps, because Quartz worker threads write them while the test thread reads them.
     */
    private static final Map<JobKey, CountDownLatch> runs = new ConcurrentHashMap<>();
    private static final Map<JobKey, JobExecutionException> failures = new ConcurrentHashMap<>();

    @BeforeClass
    public static void startProgram() throws Exception {
        // Quartz cron has a seconds field, so this expression fires every second; both properties
        // are set before WebProgram.start so the program sees them when it starts.
        System.setProperty("notification.send-emails.cron", "* * * * * ?");
        System.setProperty("paymentSystem.pullSafeQConfiguration.cron", "* * * * * ?");
        smtp.start();
        WebProgram.start();
        // Added without a matcher, so Quartz reports every job to this listener, including
        // scheduled runs the tests did not trigger.
        bean(Scheduler.class).getListenerManager().addJobListener(new JobListenerSupport() {
            @Override
            public String getName() {
                return "BackgroundJobsTest";
            }

            @Override
            public void jobWasExecuted(JobExecutionContext context, JobExecutionException failure) {
                // A failed run is stored under its job key, where fire looks for it.
                if (failure != null) {
                    failures.put(context.getJobDetail().getKey(), failure);
                }
                // A run with no prepared latch gets a throwaway latch of zero, on which countDown
                // does nothing.
                runs.getOrDefault(context.getJobDetail().getKey(), new CountDownLatch(0)).countDown();
            }
        });
    }

    @AfterClass
    public static void stopProgram() {
        WebProgram.stop();
        smtp.stop();
    }

    @Test
    public void b1QueuedEmailsOfBothSystemsReachTheSmtpServer() throws Exception {
        // Each e-mail is saved and committed in its own transaction, so the sending job, on
        // another thread, can read it.
        inTransaction(() -> session().save(new Email("bridalio@localhost", "reports@localhost", "Balance status", "<p>vault</p>")));
        inTransaction(() -> session().save(new QuotaEmail("bridalio@localhost", null, "quota@localhost", "admin@localhost", "Quota threshold", "<p>quota</p>")));

        // received polls until the per-second sending job has delivered the message.
        assertEquals("Balance status", received("reports@localhost").getSubject());
        assertEquals("Quota threshold", received("quota@localhost").getSubject());
        // After delivery neither queue table holds the row any more.
        assertEquals(0, count("select count(*) from EMAIL where ADMINISTRATION_EMAIL = 'reports@localhost'"));
        assertEquals(0, count("select count(*) from QUOTA_EMAIL where RECIPIENT_EMAIL = 'quota@localhost'"));
    }

    @Test
    public void b2ReportJobsStopAtTheNotificationLicence() throws Exception {
        // Enables both report notifications directly in the table; nothing rolls this write back,
        // so the finally block disables them again.
        jdbc().update("update NOTIFICATION set ENABLED = true where DISCRIMINATOR in ('ACCOUNT_STATEMENT', 'TRANSACTION_HISTORY')");
        try {
            NotificationService notifications = bean(NotificationService.class);
            // The triggers are replaced inside a committed transaction; the lambda returns null
            // only to fit Supplier.
            inTransaction(() -> {
                bean(SchedulingService.class).replaceReportNotificationTrigger(notifications.getAccountStatementNotification());
                bean(SchedulingService.class).replaceReportNotificationTrigger(notifications.getTransactionHistoryNotification());
                return null;
            });
            // A snapshot of every notification's last-sent date, compared after the jobs have run.
            List<Map<String, Object>> lastSent = jdbc().queryForList("select LAST_SENT_DATE from NOTIFICATION order by ID");

            fire(JobKey.jobKey("ACCOUNT_STATEMENT", "NOTIFICATION"));
            fire(JobKey.jobKey("TRANSACTION_HISTORY", "NOTIFICATION"));

            // Without the notification licence the jobs must finish without error, which fire
            // asserts, and leave every last-sent date unchanged.
            assertFalse(bean(LicenseService.class).canUseNotifications());
            assertEquals("refused: nothing queued, nothing marked sent", lastSent,
                    jdbc().queryForList("select LAST_SENT_DATE from NOTIFICATION order by ID"));
        } finally {
            jdbc().update("update NOTIFICATION set ENABLED = false where DISCRIMINATOR in ('ACCOUNT_STATEMENT', 'TRANSACTION_HISTORY')");
        }
    }

    @Test
    public void b3ConfigurationIsPulledFromSafeQAndTheLicenceStaysRefused() throws Exception {
        // Writes values that differ from the ones the pull delivers, so the pull's effect can be
        // seen.
        setConfiguration("general.currency", "USD");
        setConfiguration("mail.server.port", "25");
        setConfiguration("mail.smtp.enabled", "false");

        // Polls up to 100 times at 100 ms, about ten seconds, until the per-second pull has put
        // the port back to 3025.
        for (int i = 0; i < 100 && !"3025".equals(configuration("mail.server.port")); i++) {
            Thread.sleep(100);
        }
        // The pulled currency EUR replaces the USD written above.
        assertEquals("EUR", configuration("general.currency"));
        assertEquals("localhost", configuration("mail.server.host"));
        assertEquals("3025", configuration("mail.server.port"));
        assertEquals("true", configuration("mail.smtp.enabled"));
        // Both activation flags and both licence services stay off after the pull.
        assertEquals("false", configuration("general.ypsActivated"));
        assertEquals("false", configuration("general.yqsActivated"));
        assertFalse(bean(LicenseService.class).isYPSActivated());
        assertFalse(bean(com.bridalio.quota.system.license.LicenseService.class).isActivated());
    }

    @Test
    public void b4QuartzJobsRechargeExpireVouchersAndResetQuotas() throws Exception {
        // The suffix serves as customer GUID and in names, and its first ten characters become the
        // voucher code.
        String suffix = UUID.randomUUID().toString();
        ApiUser merchant = ApiUser.of("merchant-" + suffix, "secret", ApiUserState.ENABLED, Collections.emptyList());
        inTransaction(() -> session().save(merchant));
        customer(suffix, "0");
        PeriodicRechargeAdministrationService recharges = bean(PeriodicRechargeAdministrationService.class);
        // A monthly recharge by an amount of 10 that starts tomorrow; its job is fired by hand
        // below rather than waiting for the schedule.
        PeriodicRecharge recharge = recharges.createRecharge("recharge-" + suffix, RechargeStrategy.RECHARGE_BY_AMOUNT, BigDecimal.TEN,
                com.bridalio.vault.domain.schedulingperiod.SchedulingPeriodType.MONTH, null, null, 1, null, LocalDate.now().plusDays(1),
                RechargeState.ENABLED, "monthly", merchant);
        recharges.assignCustomersToPeriodicRecharge(recharge.getId(), Collections.singletonList(suffix));

        // The job name joins the recharge ID to a fixed prefix in the PERIODIC_RECHARGE group; the
        // VIRTUAL account then goes from 0 to 10.
        fire(JobKey.jobKey("PeriodicRecharge#" + recharge.getId(), "PERIODIC_RECHARGE"));
        assertEquals(0, BigDecimal.TEN.compareTo(jdbc().queryForObject("select a.BALANCE from MONEY_ACCOUNT a join CUSTOMER c on "
                + "a.CUSTOMER_ID = c.ID where c.GUID = ? and a.TYPE = 'VIRTUAL'", BigDecimal.class, suffix)));

        String code = suffix.substring(0, 10);
        // Inserted with plain SQL and committed at once, so the job thread can see it; it expired
        // one day ago.
        jdbc().update("insert into VOUCHER (ID, CODE, AMOUNT, EXPIRATION_DATE, STATE) values (nextval('VOUCHER_SEQUENCE'), ?, 10, ?, 'NEW')",
                code, DateUtil.nowUtc().minusDays(1).toDate());
        // Confirms the expiration trigger is registered before its job is fired.
        assertTrue(bean(Scheduler.class).checkExists(TriggerKey.triggerKey("VOUCHER_EXPIRATION", "VOUCHER_EXPIRATION")));
        fire(JobKey.jobKey("VOUCHER_EXPIRATION", "VOUCHER_EXPIRATION"));
        assertEquals("EXPIRED", jdbc().queryForObject("select STATE from VOUCHER where CODE = ?", String.class, code));

        // the reset queues the quota reset notification (B2), which is sent (B1)
        NotificationService notifications = bean(NotificationService.class);
        QuotaResetReport report = notifications.getQuotaResetNotification();
        // Turns on the quota reset notification for a local recipient, reusing the current sender,
        // subject and body; the finally block turns it off with the same values.
        notifications.updateQuotaResetNotification(true, "quota-admin@localhost", report.getSender(), report.getSubject(), report.getBody());
        try {
            bean(QuotaIdentifierService.class).createQuotaIdentifier("print-" + suffix);
            Quota quota = bean(QuotaAdministrationService.class).createQuota("quota-" + suffix, BigInteger.TEN, false, null, null,
                    Collections.singletonList(bean(QuotaIdentifierService.class).find("print-" + suffix).getGuid()),
                    SchedulingPeriodType.DAY, 1, null, null, null);
            bean(QuotaSubjectAdministrationService.class).createQuotaSubject(suffix, "Subject " + suffix, QuotaSubjectState.ENABLED,
                    new HashSet<>(Collections.singleton(quota)));
            // Raises the subject's quota by 3, stored as QUOTA_INCREASE; the reset job must bring
            // it back to 0.
            bean(QuotaEngineService.class).increaseRemainingQuota(suffix, quota.getGuid(), BigInteger.valueOf(3), "increase-" + suffix, "test");
            String increase = "select QUOTA_INCREASE from QUOTA_CONSUMPTION_COUNTER where QUOTA_GUID = ?";
            assertEquals(3, jdbc().queryForObject(increase, Integer.class, quota.getGuid()).intValue());

            // No group is given, so the key uses Quartz's default group.
            fire(JobKey.jobKey("PeriodicResetScheduledTask#" + quota.getGuid()));
            assertEquals(0, jdbc().queryForObject(increase, Integer.class, quota.getGuid()).intValue());
            MimeMessage reset = received("quota-admin@localhost");
            assertEquals(report.getSubject(), reset.getSubject());
            // The reset mail's body must name the quota that was reset.
            assertTrue(String.valueOf(reset.getContent()).contains("quota-" + suffix));
        } finally {
            notifications.updateQuotaResetNotification(false, "quota-admin@localhost", report.getSender(), report.getSubject(), report.getBody());
        }
    }

    @Test
    public void b5ExpiredReservationIsCancelledAndItsAmountReleased() {
        String suffix = UUID.randomUUID().toString();
        ApiUser merchant = ApiUser.of("merchant-" + suffix, "secret", ApiUserState.ENABLED, Collections.emptyList());
        inTransaction(() -> session().save(merchant));
        // The personal balance starts at 50; reserving 20 leaves 30.
        customer(suffix, "50");
        bean(TransactionProcessingService.class).microReserve(suffix, "user", merchant.getId(), "t-" + suffix, "r-" + suffix,
                new BigDecimal("20"), "print job", Metadata.empty());
        assertEquals(0, new BigDecimal("30").compareTo(personalBalance(suffix)));
        // Back-dates the transaction's audit events by 25 hours, after which the service treats
        // the reservation as expired.
        jdbc().update("update AUDIT_EVENT set CREATED_DATE = CREATED_DATE - interval '25 hours' where TRANSACTION_ID = ?", "t-" + suffix);

        // Called directly, not through Quartz; cancelling returns the 20 (30 back to 50) and
        // removes the open transaction row.
        bean(ReservationExpirationService.class).cancelExpiredReservations();

        assertEquals(0, new BigDecimal("50").compareTo(personalBalance(suffix)));
        assertEquals(0, count("select count(*) from OPEN_TRANSACTION where PROVIDED_ID = 't-" + suffix + "'"));
    }

    /** Fires the Quartz job now and waits until it has run. */
    private static void fire(JobKey job) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // The latch must be in the map before triggerJob, or the listener could finish first and
        // count down a throwaway latch instead.
        runs.put(job, latch);
        bean(Scheduler.class).triggerJob(job);
        // Waits at most 30 seconds, and a timeout fails with the job's key in the message.
        assertTrue("job " + job + " did not run", latch.await(30, TimeUnit.SECONDS));
        assertNull(failures.get(job));
    }

    /**
     * Polls the received mail every 100 ms for about ten seconds, matching on the first recipient
     * only, and fails with an AssertionError if none arrives.
     */
    private static MimeMessage received(String recipient) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (MimeMessage message : smtp.getReceivedMessages()) {
                if (recipient.equals(message.getAllRecipients()[0].toString())) {
                    return message;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no e-mail to " + recipient);
    }

    /**
     * The balance string is the second BigDecimal argument, the personal balance that b5 reads
     * back as 50.
     */
    private static void customer(String guid, String balance) {
        bean(CustomerAdministrationService.class).createCustomer(guid, "Customer " + guid, "user-" + guid, CustomerState.ENABLED,
                BigDecimal.ZERO, new BigDecimal(balance), "user-" + guid, Metadata.empty());
    }

    private static BigDecimal personalBalance(String guid) {
        // Joins through the customer's personal account ID, unlike the check in b4, which reads
        // the VIRTUAL account.
        return jdbc().queryForObject("select a.BALANCE from MONEY_ACCOUNT a join CUSTOMER c on a.ID = c.PERSONAL_MONEY_ACCOUNT_ID where c.GUID = ?",
                BigDecimal.class, guid);
    }

    private static String configuration(String name) {
        return jdbc().queryForObject("select VALUE from CONFIGURATION where NAME = ?", String.class, name);
    }

    private static void setConfiguration(String name, String value) {
        jdbc().update("update CONFIGURATION set VALUE = ? where NAME = ?", value, name);
    }

    private static int count(String sql) {
        return jdbc().queryForObject(sql, Integer.class);
    }

    private static <T> T inTransaction(Supplier<T> work) {
        // TransactionTemplate commits when the supplier returns, and rolls back and rethrows on a
        // runtime exception.
        return new TransactionTemplate(bean(PlatformTransactionManager.class)).execute(status -> work.get());
    }

    private static org.hibernate.Session session() {
        return bean(SessionFactory.class).getCurrentSession();
    }

    private static JdbcTemplate jdbc() {
        return bean(JdbcTemplate.class);
    }

    private static <T> T bean(Class<T> type) {
        return WebProgram.root.getBean(type);
    }
}
