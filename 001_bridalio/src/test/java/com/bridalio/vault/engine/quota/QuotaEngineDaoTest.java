/*
 * Checks the quota engine DAO on quota subjects, quotas, consumption counters, reservations with
 * their records, and audit events with their payloads. Before each test, plain SQL inserts one
 * enabled subject, one identifier, one quota of 100 and the links between them. The subject is
 * then loaded through the DAO and one counter is saved for it. Later reads come after the DAO's
 * own save and flush, or after the session is cleared so they reach the database, and the
 * transaction is rolled back after each test.
 */
package com.bridalio.vault.engine.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridalio.quota.quotasubject.QuotaSubject;
import com.bridalio.quota.system.quotaidentifier.QuotaIdentifier;
import com.bridalio.vault.engine.quota.QuotaOperationAuditPayload.SelectorOperationResult;
import com.bridalio.vault.engine.quota.QuotaOperationAuditPayload.SelectorOperationResult.AffectedQuota;

import java.math.BigInteger;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/dao-test-context.xml")
@Transactional
public class QuotaEngineDaoTest {

    /**
     * The identifier name shared by the fixture identifier and the audit payloads, compared as a
     * one-element set.
     */
    private static final Set<String> SELECTOR = Collections.singleton("ENGINE_PRINT");

    @Autowired
    private QuotaEngineDao dao;

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private QuotaSubject subject;

    @Before
    public void insertRows() {
        jdbcTemplate.update("insert into QUOTA_SUBJECT (GUID, CREATION_DATE, NAME, STATE) values ('engine-subject', '2026-01-01 10:00:00', 'Engine', 'ENABLED')");
        // The identifier id comes from its sequence, so the link on the next line finds the
        // identifier by guid instead of naming the id.
        jdbcTemplate.update("insert into QUOTA_IDENTIFIER (ID, GUID, NAME, STATUS) values (nextval('QUOTA_IDENTIFIER_SEQUENCE'), 'engine-print', 'ENGINE_PRINT', 'ENABLED')");
        jdbcTemplate.update("insert into QUOTA (GUID, NAME, VALUE, STATE, THRESHOLD_ENABLED) values ('engine-quota', 'Prints', 100, 'ENABLED', false)");
        jdbcTemplate.update("insert into QUOTA_QUOTA_IDENTIFIER (QUOTA_GUID, IDENTIFIER_ID) select 'engine-quota', ID from QUOTA_IDENTIFIER where GUID = 'engine-print'");
        // The subject link carries both the subject guid and its creation time, matching the
        // values inserted for the subject.
        jdbcTemplate.update("insert into QUOTA_SUBJECT_QUOTA (QUOTA_SUBJECT_GUID, QUOTA_SUBJECT_CREATION_DATE, QUOTA_GUID) values ('engine-subject', '2026-01-01 10:00:00', 'engine-quota')");
        subject = dao.findNonRemovedQuotaSubject("engine-subject");
        dao.save(QuotaConsumptionCounter.of("engine-counter", "engine-quota", subject));
        // Flushes so the counter row exists before any test queries it.
        dao.flush();
    }

    @Test
    public void findsSubjectsAndQuotasUnlessRemoved() {
        assertEquals("Engine", subject.getName());
        assertEquals(Collections.singletonList("engine-quota"),
                subject.getQuotas().stream().map(q -> q.getGuid()).collect(Collectors.toList()));
        assertEquals(SELECTOR, dao.findQuotaByGuid("engine-quota").getIdentifiers().stream()
                .map(QuotaIdentifier::getName).collect(Collectors.toSet()));
        assertEquals(subject, dao.findQuotaSubjectByGuid("engine-subject"));

        // The state is changed with SQL outside the session, so the session is cleared before the
        // lookups to stop them returning the cached instances that are still enabled.
        jdbcTemplate.update("update QUOTA set STATE = 'REMOVED' where GUID = 'engine-quota'");
        jdbcTemplate.update("update QUOTA_SUBJECT set STATE = 'REMOVED' where GUID = 'engine-subject'");
        sessionFactory.getCurrentSession().clear();
        assertNull(dao.findQuotaByGuid("engine-quota"));
        assertNull(dao.findNonRemovedQuotaSubject("engine-subject"));
        // Once the subject is removed, it is not found even by the plain guid lookup.
        assertNull(dao.findQuotaSubjectByGuid("engine-subject"));
    }

    @Test
    public void findsAndRemovesCountersOfSubject() {
        QuotaConsumptionCounter counter = dao.findCounter(subject, "engine-quota");
        assertEquals("engine-counter", counter.getGuid());
        assertEquals(Collections.singletonList(counter), dao.findQuotaCounters("engine-quota"));
        // findForUpdate takes a list of quota guids and is expected to return the subject's
        // counters for them, here the single fixture counter.
        assertEquals(Collections.singletonList(counter), dao.findForUpdate(subject, Collections.singletonList("engine-quota")));
        assertEquals("engine-quota", dao.findQuotaForCounter("engine-counter").getGuid());

        // Removes counters by subject guid, after which the quota has no counters left.
        dao.removeAllQuotaSubjectCounters("engine-subject");
        assertTrue(dao.findQuotaCounters("engine-quota").isEmpty());
    }

    @Test
    public void keepsReservationRecordsAndDeletesThem() {
        dao.save(QuotaReservation.of("engine-res-1", subject, "user", "first"));
        dao.save(QuotaReservation.of("engine-res-2", subject, "user", "second"));
        // The records sum to 5 + 7 + 11 = 23 on the fixture counter across both reservations.
        dao.save(ReservationRecord.of("engine-res-1", "req-1", "engine-counter", BigInteger.valueOf(5)));
        dao.save(ReservationRecord.of("engine-res-1", "req-2", "engine-counter", BigInteger.valueOf(7)));
        dao.save(ReservationRecord.of("engine-res-2", "req-3", "engine-counter", BigInteger.valueOf(11)));
        dao.flush();

        assertEquals("first", dao.findQuotaReservation("engine-res-1").getDescription());
        assertEquals(2, dao.findReservationRecords("engine-res-1").size());
        assertEquals(BigInteger.valueOf(23), dao.getReservedSum("engine-counter"));
        assertEquals(Long.valueOf(1), dao.countReservationRecords("engine-res-1", "req-1"));

        // Deleting req-1 takes its 5 from the sum: 23 - 5 = 18.
        dao.deleteReservationRecord("engine-res-1", "req-1");
        assertEquals(Long.valueOf(0), dao.countReservationRecords("engine-res-1", "req-1"));
        assertEquals(BigInteger.valueOf(18), dao.getReservedSum("engine-counter"));

        // Removes only the remaining record of res-1; res-2 keeps its one record.
        dao.deleteReservationRecordsOfReservation("engine-res-1");
        assertTrue(dao.findReservationRecords("engine-res-1").isEmpty());
        assertEquals(1, dao.findReservationRecords("engine-res-2").size());

        // A cutoff an hour back matches nothing just created, while one a minute ahead covers all
        // of it; the test expects 2 deletions and res-2 gone together with its records.
        assertEquals(0, dao.deleteReservationsWithRecordsCreatedBefore(ZonedDateTime.now().minusHours(1)));
        assertEquals(2, dao.deleteReservationsWithRecordsCreatedBefore(ZonedDateTime.now().plusMinutes(1)));
        // Clearing makes the following lookups read the database rather than return cached
        // instances.
        sessionFactory.getCurrentSession().clear();
        assertNull(dao.findQuotaReservation("engine-res-2"));
        assertTrue(dao.findReservationRecords("engine-res-2").isEmpty());
    }

    @Test
    public void findsAuditEventsOfReservationsWithTheirPayloads() {
        // One selector result with an amount of 10 that affects the fixture identifier by 1,
        // reused by every event below.
        QuotaOperationAuditPayload payload = new QuotaOperationAuditPayload();
        payload.add(new SelectorOperationResult(SELECTOR, BigInteger.TEN,
                Collections.singletonList(new AffectedQuota(SELECTOR, BigInteger.ONE))));
        dao.save(CreateReservationAuditEvent.of("engine-res", "req-1", subject, "user", payload, "create"));
        dao.save(IncrementReservationAuditEvent.of("engine-res", "req-2", payload, subject, "user", "increment"));
        dao.save(CancelReservationRecordAuditEvent.of("engine-res", "req-2", payload, subject, "user", "cancel record"));
        dao.save(SettleReservationAuditEvent.of(subject, "user", "engine-res", payload, "settle"));
        dao.save(CancelReservationAuditEvent.of("engine-other", payload, subject, "user", "cancel"));
        dao.save(IncreaseRemainingQuotaAuditEvent.of("req-9", "engine-quota", BigInteger.TEN, subject, "user", "increase"));
        // Flushes and clears so the events are read back from the database, which tests that the
        // payload survives storage and compares equal after loading.
        dao.flush();
        dao.clear();

        CreateReservationAuditEvent created = dao.findCreateReservationEvent("engine-res", "req-1");
        assertEquals("create", created.getDescription());
        SelectorOperationResult result = created.getPayload().getSelectorOperationResults().get(0);
        assertEquals(SELECTOR, result.getSelector());
        assertEquals(BigInteger.TEN, result.getAmount());
        assertEquals(Collections.singletonList(new AffectedQuota(SELECTOR, BigInteger.ONE)), result.getAffectedQuotas());

        assertEquals("increment", dao.findIncrementReservationEvent("engine-res", "req-2").getDescription());
        // Events are found by both reservation id and request id: req-1 exists only as a create
        // event, so the increment lookup finds nothing.
        assertNull(dao.findIncrementReservationEvent("engine-res", "req-1"));
        assertEquals("cancel record", dao.findCancelReservationRecordEvent("engine-res", "req-2").getDescription());
        assertEquals("settle", dao.findSettleReservationEvent("engine-res").getDescription());
        assertEquals("cancel", dao.findCancelReservationEvent("engine-other").getDescription());
        assertNull(dao.findCancelReservationEvent("engine-res"));
        assertEquals(BigInteger.TEN, dao.findIncreaseRemainingQuotaAuditEvent("req-9").getAmount());
        // Of the six events saved, only the settlement event is expected from this filter on the
        // fixture subject.
        assertEquals(Arrays.asList("settle"), dao.filterSettlementEvents("engine-subject", 1, 10).stream()
                .map(SettleReservationAuditEvent::getDescription).collect(Collectors.toList()));
    }
}
