/*
 * Tracks quota use per subject in two stores: a counter per quota holds the committed value, and
 * reservation records hold amounts set aside against a counter, so the remaining quota is the
 * quota's value minus the counter value minus its records' sum. Creating or incrementing a
 * reservation checks that remainder and writes records. Settling deletes the records and consumes
 * the requested amounts, while cancelling deletes them and leaves the counters as they are. Each
 * reservation call and quota increase first looks up its own earlier audit event, so a repeat
 * returns a duplicate result instead of acting twice. Counters are created on first use and locked
 * before they change.
 */
package com.bridalio.vault.engine.quota;

import com.bridalio.appinfrastructure.scheduling.util.TriggerUtil;
import com.bridalio.quota.quotasubject.QuotaSubject;
import com.bridalio.quota.shared.GuidGenerator;
import com.bridalio.quota.shared.IdentifierUtil;
import com.bridalio.quota.shared.exception.EntityNotFoundException;
import com.bridalio.quota.shared.exception.ErrorMessageKey;
import com.bridalio.quota.shared.exception.IllegalIdempotencyException;
import com.bridalio.quota.shared.exception.IllegalInputException;
import com.bridalio.quota.util.BigIntegerMath;
import com.bridalio.quota.util.QuotaUtil;
import com.bridalio.quota.util.Validate;
import com.bridalio.vault.engine.OperationResult;
import com.bridalio.vault.engine.entitlement.ReservationAmount;
import com.bridalio.vault.notification.NotificationService;
import com.bridalio.vault.quota.Quota;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigInteger;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the consumption counters of quota subjects: reservations are records held against the counters of the matching
 * quotas and counted against their limits; a settlement consumes, a cancellation releases.
 */
@Service
@Transactional
public class QuotaEngineServiceImpl implements QuotaEngineService {

    private static final Logger LOGGER = LoggerFactory.getLogger(QuotaEngineServiceImpl.class);

    /**
     * Size of the single page of settlement events read by getSubjectQuotas; only page 1 is
     * fetched, so events beyond the first 100 the DAO returns are not included.
     */
    private static final int AUDIT_RECORDS_PAGE_SIZE = 100;

    /**
     * Holds subjects, quotas, counters, reservations, reservation records and audit events; every
     * read and write of this class goes through it.
     */
    @Autowired
    private QuotaEngineDao quotaEngineDao;

    /**
     * Used only by settleReservation, to schedule threshold notifications after the counters are
     * updated.
     */
    @Autowired
    private NotificationService notificationService;

    @Override
    public OperationResult createReservation(String quotaSubjectGuid, String userId, String reservationId, String requestId, String description,
                                             Set<QuotaOperationRequest> requests, Metadata metadata) {
        LOGGER.debug("Attempting to create quota reservation [{}/{}] for subject [{}] with metadata [{}]", reservationId, requestId, quotaSubjectGuid, metadata);
        validateIds(reservationId, requestId);
        QuotaSubject quotaSubject = getQuotaSubject(quotaSubjectGuid);

        // The create event is keyed by reservation and request id and is looked up before the open
        // and existence checks, so repeating a create after the reservation was settled or
        // cancelled still returns the first result; the repeat counts as the same only when both
        // the subject and the request set match, otherwise it is refused.
        CreateReservationAuditEvent existing = quotaEngineDao.findCreateReservationEvent(reservationId, requestId);
        if (existing != null) {
            return duplicateOrRefuse(existing.getId(), existing.getDate(), existing.getQuotaSubject().equals(quotaSubject)
                    && sameRequests(existing.getPayload(), requests), reservationId);
        }
        // A reservation id cannot be reused once cancelled or settled, even though those steps
        // delete the reservation row, because their audit events remain.
        validateReservationOpen(reservationId);
        Validate.isTrue(quotaEngineDao.findQuotaReservation(reservationId) == null, ErrorMessageKey.INVALID_RESERVATION_GUID,
                "Reservation [%s] already exists", reservationId);

        // Records are written by reserve before the reservation row is saved; an over-limit
        // request throws out of reserve, so neither the reservation nor its create event is saved
        // in that call.
        QuotaOperationAuditPayload payload = reserve(quotaSubject, reservationId, requestId, requests);
        quotaEngineDao.save(QuotaReservation.of(reservationId, quotaSubject, userId, description));
        CreateReservationAuditEvent event = CreateReservationAuditEvent.of(reservationId, requestId, quotaSubject, userId, payload, description);
        quotaEngineDao.save(event);
        LOGGER.info("Created quota reservation [{}/{}] for subject [{}]", reservationId, requestId, quotaSubjectGuid);
        return OperationResult.ok(event.getId(), toDate(event.getDate()));
    }

    @Override
    public OperationResult incrementReservation(String reservationId, String requestId, Set<QuotaOperationRequest> requests, String description,
                                                Metadata metadata) {
        LOGGER.debug("Attempting to increment quota reservation [{}/{}] with metadata [{}]", reservationId, requestId, metadata);
        validateIds(reservationId, requestId);
        // The reservation is fetched before the idempotency lookup, and settle and cancel delete
        // it, so incrementing a closed reservation, even as a repeat, fails with not found rather
        // than returning the duplicate.
        QuotaReservation reservation = getReservation(reservationId);

        IncrementReservationAuditEvent existing = quotaEngineDao.findIncrementReservationEvent(reservationId, requestId);
        if (existing != null) {
            // Unlike create, only the request set is compared, since the subject comes from the
            // stored reservation.
            return duplicateOrRefuse(existing.getId(), existing.getDate(), sameRequests(existing.getPayload(), requests), reservationId);
        }

        // Each increment adds its own records under its request id; cancelReservationRecord can
        // later remove exactly these.
        QuotaOperationAuditPayload payload = reserve(reservation.getQuotaSubject(), reservationId, requestId, requests);
        IncrementReservationAuditEvent event = IncrementReservationAuditEvent.of(reservationId, requestId, payload, reservation.getQuotaSubject(),
                reservation.getUserId(), description);
        quotaEngineDao.save(event);
        LOGGER.info("Incremented quota reservation [{}/{}]", reservationId, requestId);
        return OperationResult.ok(event.getId(), toDate(event.getDate()));
    }

    @Override
    public OperationResult settleReservation(String reservationId, Set<QuotaOperationRequest> requests, String description, Metadata metadata) {
        LOGGER.debug("Attempting to settle quota reservation [{}] with metadata [{}]", reservationId, metadata);
        Validate.notBlank(reservationId, ErrorMessageKey.INVALID_RESERVATION_GUID, "reservationId cannot be blank");

        // A repeated settlement returns the first settlement's result whatever requests it
        // carries; only the reservation id identifies it.
        SettleReservationAuditEvent settled = quotaEngineDao.findSettleReservationEvent(reservationId);
        if (settled != null) {
            return OperationResult.duplicate(settled.getId(), toDate(settled.getDate()));
        }
        // A cancelled reservation cannot be settled; the settle check inside
        // validateReservationOpen is already covered by the lookup above.
        validateReservationOpen(reservationId);
        QuotaReservation reservation = getReservation(reservationId);
        QuotaSubject quotaSubject = reservation.getQuotaSubject();

        // Deleting the records first releases every held amount of the reservation; the amounts
        // consumed below come from the given requests, not from the records, and are not checked
        // against remaining quota, so a settlement may consume more or less than was reserved.
        quotaEngineDao.deleteReservationRecordsOfReservation(reservationId);
        QuotaOperationAuditPayload payload = new QuotaOperationAuditPayload();
        for (QuotaOperationRequest request : requests) {
            validateAmount(request.getValue());
            Set<Quota> quotas = QuotaUtil.findMatching(quotaSubject, request.getSelector());
            List<QuotaConsumptionCounter> counters = lockCounters(quotaSubject, quotas);
            // The payload is built before consume, so the counter values it records are those from
            // before this settlement.
            payload.add(operationResult(request, quotas, counters));
            counters.forEach(counter -> {
                // Every matching counter consumes the full request value: a request of 10 matching
                // two quotas adds 10 to both counters, and a request matching no quota consumes
                // nothing but still appears in the payload.
                counter.consume(request.getValue());
                quotaEngineDao.update(counter);
            });
        }
        quotaEngineDao.delete(reservation);
        SettleReservationAuditEvent event = SettleReservationAuditEvent.of(quotaSubject, reservation.getUserId(), reservationId, payload, description);
        quotaEngineDao.save(event);

        notificationService.scheduleQuotaThresholdNotification(quotaSubject, requests);
        notificationService.scheduleQuotaThresholdOwnerNotification(quotaSubject, requests);
        LOGGER.info("Settled quota reservation [{}] of subject [{}]", reservationId, quotaSubject.getGuid());
        return OperationResult.ok(event.getId(), toDate(event.getDate()));
    }

    @Override
    public BigInteger getRemainingQuota(QuotaSubject quotaSubject, String quotaGuid) {
        // Unlike getReservedSum, this path may write: getCounter creates and saves a missing
        // counter for the subject.
        Quota quota = quotaEngineDao.findQuotaByGuid(quotaGuid);
        Validate.notNull(quota, ErrorMessageKey.INVALID_QUOTA_GUID, "Quota [%s] not found", quotaGuid);
        return remaining(quota, getCounter(quotaSubject, quotaGuid));
    }

    @Override
    public OperationResult cancelReservation(String reservationId, String description, Metadata metadata) {
        LOGGER.debug("Attempting to cancel quota reservation [{}] with metadata [{}]", reservationId, metadata);
        Validate.notBlank(reservationId, ErrorMessageKey.INVALID_RESERVATION_GUID, "reservationId cannot be blank");

        // A cancel can be repeated after it succeeded and returns the first cancel event; a
        // settled reservation is refused before the reservation lookup.
        CancelReservationAuditEvent cancelled = quotaEngineDao.findCancelReservationEvent(reservationId);
        if (cancelled != null) {
            return OperationResult.duplicate(cancelled.getId(), toDate(cancelled.getDate()));
        }
        Validate.isTrue(quotaEngineDao.findSettleReservationEvent(reservationId) == null, ErrorMessageKey.ALREADY_SETTLED_RESERVATION,
                "Reservation [%s] has already been settled", reservationId);
        QuotaReservation reservation = getReservation(reservationId);

        // The payload must be built from the records before they are deleted; no counter changes,
        // because held amounts exist only as records.
        QuotaOperationAuditPayload payload = releasedPayload(quotaEngineDao.findReservationRecords(reservationId));
        quotaEngineDao.deleteReservationRecordsOfReservation(reservationId);
        quotaEngineDao.delete(reservation);
        CancelReservationAuditEvent event = CancelReservationAuditEvent.of(reservationId, payload, reservation.getQuotaSubject(),
                reservation.getUserId(), description);
        quotaEngineDao.save(event);
        LOGGER.info("Cancelled quota reservation [{}]", reservationId);
        return OperationResult.ok(event.getId(), toDate(event.getDate()));
    }

    @Override
    public void cancelReservationRecord(String reservationId, String requestId, String description, Metadata metadata) {
        LOGGER.debug("Attempting to cancel quota reservation record [{}/{}] with metadata [{}]", reservationId, requestId, metadata);
        validateIds(reservationId, requestId);
        // A repeated record cancel returns silently, as there is no result to hand back.
        if (quotaEngineDao.findCancelReservationRecordEvent(reservationId, requestId) != null) {
            return;
        }
        QuotaReservation reservation = getReservation(reservationId);
        // Every record of this request is selected, one per counter it touched; an empty match is
        // refused.
        List<ReservationRecord> records = quotaEngineDao.findReservationRecords(reservationId).stream()
                .filter(record -> requestId.equals(record.getRequestId()))
                .collect(Collectors.toList());
        Validate.isTrue(!records.isEmpty(), ErrorMessageKey.RESERVATION_DOES_NOT_EXIST,
                "Reservation record [%s/%s] does not exist", reservationId, requestId);

        QuotaOperationAuditPayload payload = releasedPayload(records);
        // Only this request's records are removed; the reservation and its other records stay, so
        // the remaining quota of each touched counter grows by this request's held amount.
        quotaEngineDao.deleteReservationRecord(reservationId, requestId);
        quotaEngineDao.save(CancelReservationRecordAuditEvent.of(reservationId, requestId, payload, reservation.getQuotaSubject(),
                reservation.getUserId(), description));
        LOGGER.info("Cancelled quota reservation record [{}/{}]", reservationId, requestId);
    }

    @Override
    public QuotaOperationResult increaseRemainingQuota(String quotaSubjectGuid, String quotaGuid, BigInteger amount, String requestId, String description) {
        LOGGER.debug("Attempting to increase remaining quota [{}] of subject [{}] by [{}]", quotaGuid, quotaSubjectGuid, amount);
        Validate.notBlank(requestId, ErrorMessageKey.INVALID_REQUEST_GUID, "requestId cannot be blank");
        // The amount is validated before the duplicate lookup, so a repeated request with an
        // invalid amount is refused rather than reported as a duplicate.
        validateAmount(amount);
        if (quotaEngineDao.findIncreaseRemainingQuotaAuditEvent(requestId) != null) {
            return QuotaOperationResult.duplicateRequest();
        }
        QuotaSubject quotaSubject = getQuotaSubject(quotaSubjectGuid);
        Quota quota = quotaEngineDao.findQuotaByGuid(quotaGuid);
        Validate.notNull(quota, ErrorMessageKey.INVALID_QUOTA_GUID, "Quota [%s] not found", quotaGuid);

        // The singleton set makes lockCounters create the counter if missing and lock it, and
        // get(0) reads that counter from the returned list.
        QuotaConsumptionCounter counter = lockCounters(quotaSubject, Collections.singleton(quota)).get(0);
        counter.increaseQuotaBy(amount);
        quotaEngineDao.update(counter);
        // The event carries no user id and is keyed by the request id alone, which the lookup
        // above uses.
        quotaEngineDao.save(IncreaseRemainingQuotaAuditEvent.of(requestId, quotaGuid, amount, quotaSubject, null, description));
        LOGGER.info("Increased remaining quota [{}] of subject [{}] by [{}]", quotaGuid, quotaSubjectGuid, amount);
        return QuotaOperationResult.ok();
    }

    @Override
    @Transactional(readOnly = true)
    public BigInteger getReservedSum(String counterGuid) {
        // A null from the DAO becomes zero, so remaining() can subtract the result directly.
        BigInteger sum = quotaEngineDao.getReservedSum(counterGuid);
        return sum == null ? BigInteger.ZERO : sum;
    }

    @Override
    @Transactional(readOnly = true)
    public List<ReservationAmount.QuotaReservationObject> getReservationValue(String reservationId) {
        // Called only for its not-found check.
        getReservation(reservationId);
        Map<String, BigInteger> reservedByCounter = new LinkedHashMap<>();
        for (ReservationRecord record : quotaEngineDao.findReservationRecords(reservationId)) {
            // Records are summed per counter in first-seen order: records A=5, B=3, A=2 give A=7
            // then B=3.
            reservedByCounter.merge(record.getCounterGuid(), record.getReservedValue(), BigInteger::add);
        }
        List<ReservationAmount.QuotaReservationObject> result = new ArrayList<>();
        // Each counter's quota supplies only its identifier names; the amount is the summed held
        // value.
        reservedByCounter.forEach((counterGuid, value) -> result.add(new ReservationAmount.QuotaReservationObject(
                quotaEngineDao.findQuotaForCounter(counterGuid).getIdentifiers().stream()
                        .map(identifier -> new ReservationAmount.QuotaIdentifierObject(identifier.getName()))
                        .collect(Collectors.toList()),
                value)));
        return result;
    }

    @Override
    public void removeAllQuotaSubjectCounters(QuotaSubject quotaSubject) {
        quotaEngineDao.removeAllQuotaSubjectCounters(quotaSubject.getGuid());
    }

    @Override
    public void createQuotaSubjectCounters(QuotaSubject quotaSubject) {
        // Creates a counter for each quota of the subject that has none; existing counters are
        // left unchanged.
        quotaSubject.getQuotas().forEach(quota -> getCounter(quotaSubject, quota.getGuid()));
    }

    @Override
    public QuotaConsumptionCounter getCounter(QuotaSubject quotaSubject, String quotaGuid) {
        // Find-or-create: a missing counter is saved with a new guid and the given quota guid, and
        // is returned without a lock.
        QuotaConsumptionCounter counter = quotaEngineDao.findCounter(quotaSubject, quotaGuid);
        if (counter == null) {
            counter = QuotaConsumptionCounter.of(GuidGenerator.generateGuid(), quotaGuid, quotaSubject);
            quotaEngineDao.save(counter);
        }
        return counter;
    }

    @Override
    public SubjectQuotas getSubjectQuotas(String quotaSubjectGuid) {
        QuotaSubject quotaSubject = getQuotaSubject(quotaSubjectGuid);
        List<QuotaInfo> quotaInfos = new ArrayList<>();
        for (Quota quota : quotaSubject.getQuotas()) {
            // Reading this summary can create missing counters, since getCounter saves them.
            QuotaConsumptionCounter counter = getCounter(quotaSubject, quota.getGuid());
            quotaInfos.add(new QuotaInfo(IdentifierUtil.toStringIdentifiers(quota.getIdentifiers()), quota.getValue(), counter.getConsumption(),
                    counter.getQuotaIncrease(), nextReset(quota)));
        }
        // Each settlement event becomes its date plus the selector and amount of every request it
        // settled.
        List<QuotaAuditRecord> auditRecords = quotaEngineDao.filterSettlementEvents(quotaSubjectGuid, 1, AUDIT_RECORDS_PAGE_SIZE).stream()
                .map(event -> new QuotaAuditRecord(toDateTime(event.getDate()), event.getPayload().getSelectorOperationResults().stream()
                        .map(result -> new SelectorWithValue(result.getSelector(), result.getAmount()))
                        .collect(Collectors.toList())))
                .collect(Collectors.toList());
        return new SubjectQuotas(quotaInfos, auditRecords);
    }

    /**
     * Checks each counter of the matched quotas separately, and a passing counter gets a record
     * holding the full request value, so a request matching two quotas holds its value on both.
     */
    private QuotaOperationAuditPayload reserve(QuotaSubject quotaSubject, String reservationId, String requestId, Set<QuotaOperationRequest> requests) {
        QuotaOperationAuditPayload payload = new QuotaOperationAuditPayload();
        for (QuotaOperationRequest request : requests) {
            validateAmount(request.getValue());
            Set<Quota> quotas = QuotaUtil.findMatching(quotaSubject, request.getSelector());
            List<QuotaConsumptionCounter> counters = lockCounters(quotaSubject, quotas);
            // The payload entry is added before the limit check; if the check throws, the payload
            // is never returned.
            payload.add(operationResult(request, quotas, counters));
            for (QuotaConsumptionCounter counter : counters) {
                Quota quota = quotaFor(quotas, counter);
                BigInteger remaining = remaining(quota, counter);
                if (BigIntegerMath.leftGreatherThanRight(request.getValue(), remaining)) {
                    throw new IllegalInputException("Reservation of [%s] for quota [%s] of subject [%s] is over the limit, remaining [%s]",
                            ErrorMessageKey.RESERVATION_OVER_LIMIT, request.getValue(), quota.getName(), quotaSubject.getGuid(), remaining);
                }
                quotaEngineDao.save(ReservationRecord.of(reservationId, requestId, counter.getGuid(), request.getValue()));
            }
        }
        return payload;
    }

    /**
     * Rebuilds requests from the stored payload's string selectors and amounts and compares them
     * as sets, so order does not matter but every selector and amount must match; this relies on
     * QuotaOperationRequest equality.
     */
    private boolean sameRequests(QuotaOperationAuditPayload payload, Set<QuotaOperationRequest> requests) {
        Set<QuotaOperationRequest> processed = payload.getSelectorOperationResults().stream()
                .map(result -> QuotaOperationRequest.of(IdentifierUtil.fromStringIdentifiers(result.getSelector()), result.getAmount()))
                .collect(Collectors.toSet());
        return processed.equals(requests);
    }

    /**
     * Makes one payload entry per record, built from its counter's quota identifiers and held
     * value, with no affected quotas; two records of the same counter give two entries.
     */
    private QuotaOperationAuditPayload releasedPayload(List<ReservationRecord> records) {
        QuotaOperationAuditPayload payload = new QuotaOperationAuditPayload();
        for (ReservationRecord record : records) {
            Set<String> selector = IdentifierUtil.toStringIdentifiers(quotaEngineDao.findQuotaForCounter(record.getCounterGuid()).getIdentifiers());
            payload.add(new QuotaOperationAuditPayload.SelectorOperationResult(selector, record.getReservedValue(), new ArrayList<>()));
        }
        return payload;
    }

    /**
     * Records the request's selector and value, and for each locked counter its quota's
     * identifiers and the counter's current value.
     */
    private QuotaOperationAuditPayload.SelectorOperationResult operationResult(QuotaOperationRequest request, Set<Quota> quotas,
                                                                               List<QuotaConsumptionCounter> counters) {
        List<QuotaOperationAuditPayload.SelectorOperationResult.AffectedQuota> affectedQuotas = counters.stream()
                .map(counter -> new QuotaOperationAuditPayload.SelectorOperationResult.AffectedQuota(
                        IdentifierUtil.toStringIdentifiers(quotaFor(quotas, counter).getIdentifiers()), counter.getValue()))
                .collect(Collectors.toList());
        return new QuotaOperationAuditPayload.SelectorOperationResult(IdentifierUtil.toStringIdentifiers(request.getSelector()), request.getValue(),
                affectedQuotas);
    }

    /**
     * Returns an empty list without touching the DAO when no quota matches; otherwise the guids
     * are sorted so every call passes them in the same order, and counters are created before
     * findForUpdate so each matched quota has one to lock.
     */
    private List<QuotaConsumptionCounter> lockCounters(QuotaSubject quotaSubject, Set<Quota> quotas) {
        if (quotas.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> quotaGuids = quotas.stream().map(Quota::getGuid).sorted().collect(Collectors.toList());
        quotaGuids.forEach(quotaGuid -> getCounter(quotaSubject, quotaGuid));
        return quotaEngineDao.findForUpdate(quotaSubject, quotaGuids);
    }

    /**
     * Throws NoSuchElementException when no quota in the set has the counter's quota guid.
     */
    private Quota quotaFor(Set<Quota> quotas, QuotaConsumptionCounter counter) {
        return quotas.stream().filter(quota -> quota.getGuid().equals(counter.getQuotaGuid())).findFirst().get();
    }

    /**
     * Quota value minus counter value minus the held sum: for quota 100, counter 30 and held 50
     * the result is 20, so a request of 20 passes in reserve and 25 throws RESERVATION_OVER_LIMIT.
     */
    private BigInteger remaining(Quota quota, QuotaConsumptionCounter counter) {
        return quota.getValue().subtract(counter.getValue()).subtract(getReservedSum(counter.getGuid()));
    }

    /**
     * Returns the earlier event's id and date as a duplicate when the data matches; otherwise
     * throws IllegalIdempotencyException with INVALID_REQUEST_GUID.
     */
    private OperationResult duplicateOrRefuse(Long eventId, LocalDateTime date, boolean sameRequest, String reservationId) {
        if (!sameRequest) {
            throw new IllegalIdempotencyException("Request of reservation [%s] was already processed with other data", ErrorMessageKey.INVALID_REQUEST_GUID,
                    reservationId);
        }
        return OperationResult.duplicate(eventId, toDate(date));
    }

    /**
     * Relies on the cancel and settle audit events, which outlive the deleted reservation row.
     */
    private void validateReservationOpen(String reservationId) {
        Validate.isTrue(quotaEngineDao.findCancelReservationEvent(reservationId) == null, ErrorMessageKey.ALREADY_CANCELLED_RESERVATION,
                "Reservation [%s] has already been cancelled", reservationId);
        Validate.isTrue(quotaEngineDao.findSettleReservationEvent(reservationId) == null, ErrorMessageKey.ALREADY_SETTLED_RESERVATION,
                "Reservation [%s] has already been settled", reservationId);
    }

    private void validateIds(String reservationId, String requestId) {
        Validate.notBlank(reservationId, ErrorMessageKey.INVALID_RESERVATION_GUID, "reservationId cannot be blank");
        Validate.notBlank(requestId, ErrorMessageKey.INVALID_REQUEST_GUID, "requestId cannot be blank");
    }

    /**
     * Null is refused first; zero and negative amounts are refused with INVALID_AMOUNT, so 0 fails
     * and 1 passes.
     */
    private void validateAmount(BigInteger amount) {
        Validate.notNull(amount, "amount cannot be null");
        Validate.isTrue(BigIntegerMath.greatherThanZero(amount), ErrorMessageKey.INVALID_AMOUNT, "amount [%s] has to be positive", amount);
    }

    /**
     * Only subjects the DAO reports as not removed are found; any other guid gives
     * EntityNotFoundException.
     */
    private QuotaSubject getQuotaSubject(String quotaSubjectGuid) {
        QuotaSubject quotaSubject = quotaEngineDao.findNonRemovedQuotaSubject(quotaSubjectGuid);
        if (quotaSubject == null) {
            throw new EntityNotFoundException("Quota subject [%s] not found", ErrorMessageKey.INVALID_QUOTA_SUBJECT_GUID, quotaSubjectGuid);
        }
        return quotaSubject;
    }

    private QuotaReservation getReservation(String reservationId) {
        QuotaReservation reservation = quotaEngineDao.findQuotaReservation(reservationId);
        if (reservation == null) {
            throw new EntityNotFoundException("Reservation [%s] does not exist", ErrorMessageKey.RESERVATION_DOES_NOT_EXIST, reservationId);
        }
        return reservation;
    }

    /**
     * Builds a trigger from the quota's period starting now in UTC and takes its next fire time
     * after now; with no later fire time the result is null.
     */
    private DateTime nextReset(Quota quota) {
        Date next = TriggerUtil.createTriggerBuilder(quota.getPeriod(), LocalDateTime.now(ZoneOffset.UTC)).build().getFireTimeAfter(new Date());
        return next == null ? null : new DateTime(next.getTime(), DateTimeZone.UTC);
    }

    /**
     * Treats the LocalDateTime as UTC when converting it to an instant.
     */
    private static Date toDate(LocalDateTime date) {
        return Date.from(date.toInstant(ZoneOffset.UTC));
    }

    private static DateTime toDateTime(LocalDateTime date) {
        return new DateTime(toDate(date).getTime(), DateTimeZone.UTC);
    }
}
