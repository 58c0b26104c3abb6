/*
 * Hibernate queries for the quota engine: reservations and their records, reservation audit
 * events, consumption counters, quotas and quota subjects. Every method runs on the session from
 * AbstractDao, so its changes join the caller's transaction. Single-row lookups use uniqueResult,
 * which returns null when nothing matches and throws when more than one row does.
 */
package com.bridalio.vault.engine.quota;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.quota.quotasubject.QuotaSubject;
import com.bridalio.quota.quotasubject.QuotaSubjectState;
import com.bridalio.vault.quota.Quota;

import java.math.BigInteger;
import java.time.ZonedDateTime;
import java.util.List;

import org.hibernate.LockOptions;

class QuotaEngineDao extends AbstractDao {

    QuotaReservation findQuotaReservation(String reservationId) {
        return (QuotaReservation) getSession().createQuery("from QuotaReservation where reservationId = :reservationId")
                .setString("reservationId", reservationId)
                .uniqueResult();
    }

    List<ReservationRecord> findReservationRecords(String reservationId) {
        return getSession().createQuery("from ReservationRecord where reservationId = :reservationId")
                .setString("reservationId", reservationId)
                .list();
    }

    /**
     * Sums reservedValue over all records of one counter. When the counter has no records, the sum
     * yields null rather than zero, so callers must handle null.
     */
    BigInteger getReservedSum(String counterGuid) {
        return (BigInteger) getSession().createQuery("select sum(resRecord.reservedValue) from ReservationRecord resRecord where counterGuid = :counterGuid")
                .setString("counterGuid", counterGuid)
                .uniqueResult();
    }

    /**
     * Removes all records of the reservation in one bulk delete; the QuotaReservation row itself
     * stays.
     */
    void deleteReservationRecordsOfReservation(String reservationId) {
        getSession().createQuery("delete from ReservationRecord where reservationId = :reservationId")
                .setString("reservationId", reservationId)
                .executeUpdate();
    }

    /**
     * Records are deleted first because their subquery reads QuotaReservation; deleting the
     * reservations first would leave their records unmatched and in place. The returned count
     * covers only deleted reservations, not records.
     */
    long deleteReservationsWithRecordsCreatedBefore(ZonedDateTime dateTime) {
        getSession().createQuery("delete from ReservationRecord where reservationId in (select reservationId from QuotaReservation where creationDate < :date)")
                .setParameter("date", dateTime)
                .executeUpdate();

        return getSession().createQuery("delete from QuotaReservation where creationDate < :date")
                .setParameter("date", dateTime)
                .executeUpdate();
    }

    /**
     * count(*) comes back as a Long; 0 means this request has no record under the reservation.
     */
    Long countReservationRecords(String reservationId, String requestId) {
        return (Long) getSession().createQuery("select count(*) from ReservationRecord where reservationId = :reservationId and requestId = :requestId")
                .setString("reservationId", reservationId)
                .setString("requestId", requestId)
                .uniqueResult();
    }

    /**
     * Deletes only the record of one request and leaves the reservation's other records.
     */
    void deleteReservationRecord(String reservationId, String requestId) {
        getSession().createQuery("delete from ReservationRecord where reservationId = :reservationId and requestId = :requestId")
                    .setString("reservationId", reservationId)
                    .setString("requestId", requestId)
                    .executeUpdate();
    }

    CreateReservationAuditEvent findCreateReservationEvent(String reservationId, String requestId) {
        return (CreateReservationAuditEvent) getSession().createQuery("from CreateReservationAuditEvent where reservationId = :reservationId and requestId = :requestId")
                .setString("reservationId", reservationId)
                .setString("requestId", requestId)
                .uniqueResult();
    }

    IncrementReservationAuditEvent findIncrementReservationEvent(String reservationId, String requestId) {
        return (IncrementReservationAuditEvent) getSession().createQuery("from IncrementReservationAuditEvent where reservationId = :reservationId and requestId = :requestId")
                .setString("reservationId", reservationId)
                .setString("requestId", requestId)
                .uniqueResult();
    }

    /**
     * Matches on reservationId alone, so a reservation is expected to have at most one cancel
     * event.
     */
    CancelReservationAuditEvent findCancelReservationEvent(String reservationId) {
        return (CancelReservationAuditEvent) getSession().createQuery("from CancelReservationAuditEvent where reservationId = :reservationId")
                .setString("reservationId", reservationId)
                .uniqueResult();
    }

    /**
     * Matches on requestId only, with no reservation involved.
     */
    IncreaseRemainingQuotaAuditEvent findIncreaseRemainingQuotaAuditEvent(String requestId) {
        return (IncreaseRemainingQuotaAuditEvent) getSession().createQuery("from IncreaseRemainingQuotaAuditEvent where requestId = :requestId")
                .setString("requestId", requestId)
                .uniqueResult();
    }

    SettleReservationAuditEvent findSettleReservationEvent(String reservationId) {
        return (SettleReservationAuditEvent) getSession().createQuery("from SettleReservationAuditEvent where reservationId = :reservationId")
                .setString("reservationId", reservationId)
                .uniqueResult();
    }

    CancelReservationRecordAuditEvent findCancelReservationRecordEvent(String reservationId, String requestId) {
        return (CancelReservationRecordAuditEvent) getSession().createQuery("from CancelReservationRecordAuditEvent where reservationId = :reservationId and requestId = :requestId")
                .setString("reservationId", reservationId)
                .setString("requestId", requestId)
                .uniqueResult();
    }

    /**
     * Compares the subject as an entity, which Hibernate resolves to the counter's
     * QUOTA_SUBJECT_GUID and QUOTA_SUBJECT_CREATION_DATE join columns.
     */
    QuotaConsumptionCounter findCounter(QuotaSubject quotaSubject, String quotaGuid) {
        return (QuotaConsumptionCounter) getSession().createQuery("from QuotaConsumptionCounter where quotaGuid = :quotaGuid and quotaSubject = :quotaSubject")
                .setString("quotaGuid", quotaGuid)
                .setParameter("quotaSubject", quotaSubject)
                .uniqueResult();
    }

    List<QuotaConsumptionCounter> findQuotaCounters(String quotaGuid) {
        return getSession().createQuery("from QuotaConsumptionCounter where quotaGuid = :quotaGuid")
                .setString("quotaGuid", quotaGuid)
                .list();
    }

    /**
     * Joins Quota to the counter through the counter's quotaGuid and returns null when either is
     * missing. Unlike findQuotaByGuid, no state filter applies here.
     */
    Quota findQuotaForCounter(String counterGuid) {
        return (Quota) getSession().createQuery("select q from Quota q, QuotaConsumptionCounter c where q.guid = c.quotaGuid and c.guid = :counterGuid")
                .setString("counterGuid", counterGuid)
                .uniqueResult();
    }

    /**
     * LockOptions.UPGRADE reads with a pessimistic write lock, typically SELECT ... FOR UPDATE.
     * Concurrent transactions loading the same counters wait until this one commits or rolls back.
     * The method must run inside a transaction for the lock to last.
     */
    List<QuotaConsumptionCounter> findForUpdate(QuotaSubject quotaSubject, List<String> quotaGuids) {
        return getSession().createQuery("from QuotaConsumptionCounter where quotaGuid in :quotaGuids and quotaSubject = :quotaSubject")
                .setParameterList("quotaGuids", quotaGuids)
                .setParameter("quotaSubject", quotaSubject)
                .setLockOptions(LockOptions.UPGRADE)
                .list();
    }

    /**
     * Excludes subjects in the REMOVED state; findQuotaSubjectByGuid runs the same query.
     */
    QuotaSubject findNonRemovedQuotaSubject(String quotaSubjectGuid) {
        return (QuotaSubject) getSession().createQuery("from QuotaSubject where guid = :guid and state != :state")
                .setString("guid", quotaSubjectGuid)
                .setParameter("state", QuotaSubjectState.REMOVED)
                .uniqueResult();
    }

    /**
     * Here the REMOVED state is matched as a string literal rather than through a bound enum
     * parameter.
     */
    Quota findQuotaByGuid(String quotaGuid) {
        return (Quota) getSession()
                .createQuery("from Quota where guid = :guid and state != 'REMOVED'")
                .setString("guid", quotaGuid)
                .uniqueResult();
    }

	QuotaSubject findQuotaSubjectByGuid(String guid) {
		return (QuotaSubject) getSession()
                .createQuery("from QuotaSubject where guid = :guid and state != :state")
                .setString("guid", guid)
                .setParameter("state", QuotaSubjectState.REMOVED)
                .uniqueResult();
	}


    /**
     * Matches by subject guid alone, so counters for every creation date under that guid are
     * deleted. The bulk delete bypasses the session, and counters already loaded in it keep their
     * old state.
     */
    void removeAllQuotaSubjectCounters(String quotaSubjectGuid) {
        getSession().createQuery("delete QuotaConsumptionCounter where quotaSubject.quotaSubjectId.guid = :quotaSubjectGuid")
                .setString("quotaSubjectGuid", quotaSubjectGuid)
                .executeUpdate();
    }

    /**
     * Pages are 1-based: with pageSize 20, page 1 starts at row 0 and page 3 at row 40, each
     * returning up to 20 events. Like the counter delete above, it matches by subject guid alone.
     */
    List<SettleReservationAuditEvent> filterSettlementEvents(String quotaSubjectGuid, int page, int pageSize) {
        return (List<SettleReservationAuditEvent>) getSession().createQuery("from SettleReservationAuditEvent where quotaSubject.quotaSubjectId.guid = :quotaSubjectGuid")
                .setParameter("quotaSubjectGuid", quotaSubjectGuid)
                .setFirstResult((page - 1) * pageSize)
                .setMaxResults(pageSize)
                .list();
    }

}
