/*
 * Exercises the quota engine in a full Spring context, covering how reservations, settlements,
 * cancellations, manual increases and the periodic reset change a subject's remaining quota.
 * Before each test, setUp creates a fresh quota identifier, a quota of ten on a one-day period
 * linked to it, and an enabled subject holding that quota, all named with one random suffix. The
 * helpers reserve, requests and remaining all target that identifier, subject and quota. Because
 * the class is transactional, Spring rolls each test's changes back when the test ends.
 */
package com.bridalio.vault.engine.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bridalio.appinfrastructure.scheduling.ScheduledTask;
import com.bridalio.appinfrastructure.scheduling.schedulingperiod.SchedulingPeriodType;
import com.bridalio.quota.quotasubject.QuotaSubject;
import com.bridalio.quota.quotasubject.QuotaSubjectAdministrationService;
import com.bridalio.quota.quotasubject.QuotaSubjectState;
import com.bridalio.quota.shared.Identifier;
import com.bridalio.quota.shared.exception.ErrorMessageKey;
import com.bridalio.quota.shared.exception.IllegalInputException;
import com.bridalio.quota.system.quotaidentifier.QuotaIdentifierService;
import com.bridalio.vault.engine.OperationResult;
import com.bridalio.vault.engine.OperationResult.OperationStatus;
import com.bridalio.vault.quota.Quota;
import com.bridalio.vault.quota.QuotaAdministrationService;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/root-context.xml")
@Transactional
public class QuotaEngineServiceTest {

    private static final Metadata METADATA = Metadata.empty();

    @Autowired
    private QuotaEngineService quotaEngineService;
    @Autowired
    private QuotaIdentifierService quotaIdentifierService;
    @Autowired
    private QuotaAdministrationService quotaAdministrationService;
    @Autowired
    private QuotaSubjectAdministrationService quotaSubjectAdministrationService;
    @Autowired
    private List<ScheduledTask> scheduledTasks;

    private String identifier;
    private Quota quota;
    private QuotaSubject subject;

    @Before
    public void setUp() {
        // A random UUID suffix keeps the identifier, quota and subject names unique across tests
        // that share the same database.
        String suffix = UUID.randomUUID().toString();
        identifier = "print-" + suffix;
        quotaIdentifierService.createQuotaIdentifier(identifier);
        // The limit of ten is the number every remaining-quota assertion counts down from, and the
        // quota is tied to the identifier just created, so requests built by the requests helper
        // draw on it.
        quota = quotaAdministrationService.createQuota("quota-" + suffix, BigInteger.TEN, false, null, null,
                Collections.singletonList(quotaIdentifierService.find(identifier).getGuid()), SchedulingPeriodType.DAY, 1, null, null, null);
        subject = quotaSubjectAdministrationService.createQuotaSubject(suffix, "Subject " + suffix, QuotaSubjectState.ENABLED,
                new HashSet<>(Collections.singleton(quota)));
    }

    @Test
    public void reservationIsCountedAgainstTheLimitAndRefusedPastIt() {
        assertEquals(OperationStatus.OK, reserve("res-1", 6).getStatus());
        assertEquals(BigInteger.valueOf(4), remaining());
        // Reusing res-1 returns DUPLICATE instead of reserving again, and the later steps confirm
        // it: the four units left can still be reserved in full.
        assertEquals(OperationStatus.DUPLICATE, reserve("res-1", 6).getStatus());
        try {
            // Five exceeds the four units left, so the engine throws instead of returning a
            // status.
            reserve("res-2", 5);
            fail("a reservation past the limit must be refused");
        } catch (IllegalInputException e) {
            assertEquals(ErrorMessageKey.RESERVATION_OVER_LIMIT, e.getKey());
        }
        assertEquals(OperationStatus.OK, reserve("res-3", 4).getStatus());
        assertEquals(BigInteger.ZERO, remaining());

        // Cancelling res-3 hands its four units back, taking remaining from 0 to 4.
        quotaEngineService.cancelReservation("res-3", "not printed", METADATA);
        assertEquals(BigInteger.valueOf(4), remaining());
    }

    @Test
    public void settlementConsumesTheQuotaUntilTheIncreaseAndThePeriodicReset() {
        reserve("res-1", 6);
        // Settling for 5 against a reservation of 6 records 5 as consumption and releases the
        // spare unit, so the reserved sum drops to zero and remaining is 10 - 5 = 5.
        assertEquals(OperationStatus.OK, quotaEngineService.settleReservation("res-1", requests(5), "printed", METADATA).getStatus());
        QuotaConsumptionCounter counter = quotaEngineService.getCounter(subject, quota.getGuid());
        assertEquals(BigInteger.valueOf(5), counter.getConsumption());
        assertEquals(BigInteger.ZERO, quotaEngineService.getReservedSum(counter.getGuid()));
        assertEquals(BigInteger.valueOf(5), remaining());
        SubjectQuotas subjectQuotas = quotaEngineService.getSubjectQuotas(subject.getGuid());
        assertEquals(BigInteger.valueOf(5), subjectQuotas.getQuotaInfos().get(0).getConsumption());
        // The first audit record's first selector carries the settled amount, 5.
        assertEquals(BigInteger.valueOf(5), subjectQuotas.getQuotaAuditRecords().get(0).getSelectors().get(0).getValue());

        // An increase of 3 raises remaining from 5 to 8.
        quotaEngineService.increaseRemainingQuota(subject.getGuid(), quota.getGuid(), BigInteger.valueOf(3), "increase-1", "from UI");
        assertEquals(BigInteger.valueOf(8), remaining());

        // Scheduled-task beans may be proxies, so AopUtils.getTargetClass is used to compare
        // against the real class; get() throws if no such task is registered.
        ScheduledTask periodicReset = scheduledTasks.stream()
                .filter(task -> AopUtils.getTargetClass(task) == PeriodicResetScheduledTask.class).findFirst().get();
        // Running the reset for this quota brings remaining back to the full limit of ten, which
        // drops both the consumption of 5 and the earlier increase of 3.
        periodicReset.execute(Collections.singletonMap(PeriodicResetScheduledTask.QUOTA_GUID, quota.getGuid()));
        assertEquals(BigInteger.TEN, remaining());
    }

    /**
     * Every reservation uses the same request id "req-1", yet res-2 and res-3 are not flagged as
     * duplicates, so the DUPLICATE outcome in the first test hinges on the reservation id.
     */
    private OperationResult reserve(String reservationId, long amount) {
        return quotaEngineService.createReservation(subject.getGuid(), "user", reservationId, "req-1", "print job", requests(amount), METADATA);
    }

    /**
     * Builds one request for the given amount that carries only the test's identifier.
     */
    private Set<QuotaOperationRequest> requests(long amount) {
        return Collections.singleton(QuotaOperationRequest.of(Collections.singleton(new Identifier(identifier)), BigInteger.valueOf(amount)));
    }

    private BigInteger remaining() {
        return quotaEngineService.getRemainingQuota(subject, quota.getGuid());
    }
}
