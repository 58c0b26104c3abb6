/*
 * Declares a quota engine's contract: a reservation is opened against a subject's quotas, then
 * incremented, settled or cancelled by its reservation id, and most of these calls return an
 * OperationResult. The remaining methods read remaining quota, reserved sums and counters, or
 * create and remove a subject's counters.
 */
package com.bridalio.vault.engine.quota;

import com.bridalio.quota.quotasubject.QuotaSubject;
import com.bridalio.vault.engine.OperationResult;
import com.bridalio.vault.engine.entitlement.ReservationAmount;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigInteger;
import java.util.List;
import java.util.Set;

public interface QuotaEngineService {

    /**
     * The caller supplies the reservationId here, and the later reservation calls find the
     * reservation by that id alone.
     */
    OperationResult createReservation(final String quotaSubjectGuid, final String userId, final String reservationId, final String requestId, final String description, final Set<QuotaOperationRequest> requests, final Metadata metadata);

    OperationResult incrementReservation(final String reservationId, final String requestId, final Set<QuotaOperationRequest> requests, final String description, final Metadata metadata);

    OperationResult settleReservation(final String reservationId, final Set<QuotaOperationRequest> requests, final String description, final Metadata metadata);

    BigInteger getRemainingQuota(final QuotaSubject quotaSubject, final String quotaGuid);

    OperationResult cancelReservation(final String reservationId, final String description, final Metadata metadata);

    /**
     * Unlike cancelReservation, this takes a requestId and returns nothing.
     */
    void cancelReservationRecord(final String reservationId, final String requestId, final String description, final Metadata metadata);

    /**
     * Acts on one quota by subject and quota GUID, without a reservation, and returns a
     * QuotaOperationResult.
     */
    QuotaOperationResult increaseRemainingQuota(final String quotaSubjectGuid, final String quotaGuid, final BigInteger amount, final String requestId, final String description);

    BigInteger getReservedSum(String counterGuid);

    List<ReservationAmount.QuotaReservationObject> getReservationValue(String reservationId);

    /**
     * Counterpart of createQuotaSubjectCounters, taking the same subject argument.
     */
    void removeAllQuotaSubjectCounters(QuotaSubject quotaSubject);

    void createQuotaSubjectCounters(QuotaSubject quotaSubject);

    QuotaConsumptionCounter getCounter(final QuotaSubject quotaSubject, final String quotaGuid);

    SubjectQuotas getSubjectQuotas(String quotaSubjectGuid);
}
